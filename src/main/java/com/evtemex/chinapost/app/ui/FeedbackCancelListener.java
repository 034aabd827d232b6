/*
 * Forwards the cancel event of the feedback progress dialog to FeedbackSubmitTask, which calls
 * cancel(true) and then closes its ApiClient in onCancelled.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class FeedbackCancelListener implements DialogInterface.OnCancelListener {

    final FeedbackSubmitTask task;

    FeedbackCancelListener(final FeedbackSubmitTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.task.cancel(true);
    }
}
