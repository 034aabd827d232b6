/*
 * Sends one password-change request for PasswdChangeUI off the UI thread. onPreExecute shows the
 * activity's progress dialog and wires its cancel event to this task. The reply goes through
 * handleResult, which always dismisses the dialog first, then shows an error toast or calls
 * onPasswordChanged on "00". Cancelling closes the ApiClient, and handleResult is then skipped.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

class PasswdChangeTask extends AsyncTask<ApiRequest, Void, ApiResponse> {

    final PasswdChangeUI activity;
    /**
     * Self-reference that PasswdChangeCancelListener reads to cancel this task.
     */
    AsyncTask<ApiRequest, Void, ApiResponse> task;
    private ApiClient client;

    PasswdChangeTask(PasswdChangeUI activity) {
        this.task = this;
        this.client = new ApiClient();
        this.activity = activity;
    }

    protected ApiResponse doRequest(ApiRequest... requests) {
        // Only requests[0] is sent; an empty array would throw.
        return this.client.send(requests[0]);
    }

    protected void handleResult(ApiResponse response) {
        activity.getProgressDialog().dismiss();
        // A null reply shows a communication error, a code other than "00" shows resultDesc, and
        // only "00" reports success.
        if (response == null) {
            CustomToast.show(activity.context, R.string.common_communicate_error);
        } else if (!"00".equals(response.result)) {
            CustomToast.showMessage(activity.context, response.resultDesc);
        } else {
            activity.onPasswordChanged();
        }
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog progressDialog = activity.getProgressDialog(); 
        progressDialog.setMessage(R.string.common_progress_tip_uploading);
        progressDialog.setOnCancelListener(new PasswdChangeCancelListener(this));
        progressDialog.show();
    }

    @Override
    protected void onCancelled() {
        this.client.close();
    }

    @Override
    protected ApiResponse doInBackground(ApiRequest... params) {
        return doRequest(params);
    }

    @Override
    protected void onPostExecute(ApiResponse result) {
        handleResult(result);
    }

}
