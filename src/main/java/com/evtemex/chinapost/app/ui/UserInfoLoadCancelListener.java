/*
 * Forwards the cancel event of the profile-loading dialog to UserInfoLoadTask, whose onCancelled
 * then closes its ApiClient.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class UserInfoLoadCancelListener implements DialogInterface.OnCancelListener {

    final UserInfoLoadTask task;

    UserInfoLoadCancelListener(final UserInfoLoadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.task.cancel(true);
    }
}
