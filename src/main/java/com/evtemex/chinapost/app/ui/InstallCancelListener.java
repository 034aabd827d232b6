/*
 * Negative-button handler for the install prompt from BaseUI.showInstallDialog. Declining takes no
 * action.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class InstallCancelListener implements DialogInterface.OnClickListener {

    final BaseUI owner;

    InstallCancelListener(BaseUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
