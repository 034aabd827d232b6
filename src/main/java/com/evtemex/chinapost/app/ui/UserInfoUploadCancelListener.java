package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

/**
 * Forwards the cancel event of the upload dialog to UserInfoUploadTask, whose onCancelled then
 * closes its ApiClient.
 */
class UserInfoUploadCancelListener implements DialogInterface.OnCancelListener {

    final UserInfoUploadTask task;

    UserInfoUploadCancelListener(final UserInfoUploadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.task.cancel(true);
    }
}
