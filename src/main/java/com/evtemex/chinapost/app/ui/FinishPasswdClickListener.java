/*
 * Dialog click listener that closes the PasswdSetUI it holds by calling finish on it when any
 * button of the dialog is pressed.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class FinishPasswdClickListener implements DialogInterface.OnClickListener {

    final PasswdSetUI activity;

    FinishPasswdClickListener(PasswdSetUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
