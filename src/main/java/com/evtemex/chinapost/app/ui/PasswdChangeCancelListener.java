/*
 * When the progress dialog is cancelled, cancels PasswdChangeTask through its self-reference with
 * interruption, so the task's onCancelled closes its client.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class PasswdChangeCancelListener implements DialogInterface.OnCancelListener {

    final PasswdChangeTask task;

    PasswdChangeCancelListener(PasswdChangeTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.task.cancel(true);
    }

}
