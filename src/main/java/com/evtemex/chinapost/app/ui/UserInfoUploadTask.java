/*
 * Sends one edited user-info field to the API and updates UserInfoUI only if the server accepts
 * it. onPreExecute shows the shared progress dialog with the uploading text and makes cancelling
 * it cancel this task. doInBackground sends only the first ApiRequest. handleResult dismisses the
 * dialog, then shows a toast on failure or applies the change to the screen on success.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 任务 - 上传用户信息
 */
class UserInfoUploadTask extends AsyncTask {

    /**
     * Reference to this task, which UserInfoUploadCancelListener reaches as task.task to cancel
     * it.
     */
    AsyncTask task = this;
    private ApiClient api = new ApiClient();

    final UserInfoUI owner;

    UserInfoUploadTask(final UserInfoUI owner) {
        this.owner = owner;
    }

    protected ApiResponse request(ApiRequest... params) {
        return api.send(params[0]);
    }

    protected void handleResult(final ApiResponse response) {
        owner.getProgressDialog().dismiss();
        if (null == response) {
            CustomToast.show(owner.context, R.string.common_communicate_error);
            return;
        }
        // On a code other than "00", the server's resultDesc is shown and the displayed field is
        // left unchanged.
        if (!"00".equals(response.result)) {
            CustomToast.showMessage(owner.context, response.resultDesc);
            return;
        }
        // owner.requestCode and owner.requestValue are read only here, after the response arrives,
        // so they must hold the edited field when the task runs.
        owner.setUserInfoField(owner.requestCode, owner.requestValue);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return request((ApiRequest[]) params);
    }

    @Override
    protected void onCancelled() { api.close();}

    @Override
    protected void onPostExecute(Object o) {
        handleResult((ApiResponse) o);
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog dialog = owner.getProgressDialog();
        dialog.setMessage(R.string.common_progress_tip_uploading);
        dialog.setOnCancelListener(new UserInfoUploadCancelListener(this));
        dialog.show();
    }
}
