/*
 * Cancels VersionCheckTask with interruption when the loading dialog is cancelled, so the task
 * closes its client and shows no result.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class VersionCheckCancelListener implements DialogInterface.OnCancelListener {

    final VersionCheckTask task;

    VersionCheckCancelListener(VersionCheckTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.task.cancel(true);
    }

}
