/*
 * Forwards the cancel event of the message-list progress dialog to ActionsLoadTask and cancels it
 * with interruption. The task's onCancelled then closes its ApiClient.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class ActionsLoadCancelListener implements DialogInterface.OnCancelListener {

    final ActionsLoadTask task;

    ActionsLoadCancelListener(final ActionsLoadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.task.cancel(true);
    }
}
