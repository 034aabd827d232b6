/*
 * Bridges a progress dialog's cancel event to ForgotCompleteTask, cancelling the task with
 * interruption so AsyncTask runs onCancelled instead of onPostExecute.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class ForgotCompleteCancelListener implements DialogInterface.OnCancelListener {

    final ForgotCompleteTask task;

    ForgotCompleteCancelListener(ForgotCompleteTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.task.cancel(true);
    }

}
