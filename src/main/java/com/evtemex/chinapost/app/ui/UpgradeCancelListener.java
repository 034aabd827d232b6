/*
 * Negative-button handler for the upgrade prompt from BaseUI.showUpgradeDialog. Declining takes no
 * action.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class UpgradeCancelListener implements DialogInterface.OnClickListener {

    final BaseUI owner;

    UpgradeCancelListener(BaseUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
