/*
 * Cancels PasswdCompleteTask with interruption when its progress dialog is cancelled, so the task
 * closes its client and skips result handling.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class PasswdCompleteCancelListener implements DialogInterface.OnCancelListener {

    final PasswdCompleteTask task;

    PasswdCompleteCancelListener(PasswdCompleteTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.task.cancel(true);
    }

}
