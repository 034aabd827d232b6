/*
 * Positive-button handler for the install prompt built in BaseUI.showInstallDialog. It passes the
 * AppInfo captured at construction to startAppDownload, which checks the network before starting.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

import com.evtemex.chinapost.app.model.AppInfo;

class InstallConfirmListener implements DialogInterface.OnClickListener {

    final BaseUI owner;

    private final AppInfo appInfo;

    InstallConfirmListener(BaseUI owner, final AppInfo appInfo) {
        this.owner = owner;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.startAppDownload(appInfo);
    }
}
