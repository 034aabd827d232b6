/*
 * Cancels PasswdSetTask with interruption when its progress dialog is cancelled, so its
 * onCancelled closes the client.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class PasswdSetCancelListener implements DialogInterface.OnCancelListener {

    final PasswdSetTask task;

    PasswdSetCancelListener(PasswdSetTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.task.cancel(true);
    }

}
