/*
 * Sends one ApiRequest off the UI thread to finish a forgotten-password flow on PasswdSetUI.
 * onPreExecute shows the activity's progress dialog with a cancel listener wired to this task.
 * doInBackground passes the request to ApiClient, and onPostExecute hands the reply to
 * handleResult, which dismisses the dialog and then shows an error toast or the completion tab. If
 * the dialog is cancelled, onCancelled closes the client instead of handling a result.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;
import android.widget.TextView;

import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

class ForgotCompleteTask extends AsyncTask<ApiRequest, Void, ApiResponse> {

    final PasswdSetUI activity;
    /**
     * Self-reference read by ForgotCompleteCancelListener, which reaches the task through this
     * field to cancel it.
     */
    AsyncTask<ApiRequest, Void, ApiResponse> task;
    private ApiClient client;

    ForgotCompleteTask(PasswdSetUI activity) {
        this.task = this;
        this.client = new ApiClient();
        this.activity = activity;
    }

    protected ApiResponse doRequest(ApiRequest... requests) {
        // Only the first request is sent; any extra requests are ignored, and an empty array would
        // throw.
        return this.client.send(requests[0]);
    }

    protected void handleResult(ApiResponse response) {
        activity.getProgressDialog().dismiss();
        // A null reply is reported as a communication error, a result code other than "00" shows
        // the server's resultDesc, and only "00" reaches the completion tab.
        if (response == null) {
            CustomToast.show(activity.context, R.string.common_communicate_error);
        } else if (!"00".equals(response.result)) {
            CustomToast.showMessage(activity.context, response.resultDesc);
        } else {
            TextView tip = (TextView) activity.findViewById(R.id.modules_login_register_reg_complete);
            tip.setText(R.string.forgot_complete);
            activity.switchTab(R.id.modules_login_register_tabcontent_complete, R.id.modules_login_register_navigationbar_complete);
        }
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog progressDialog = activity.getProgressDialog(); 
        progressDialog.setMessage(R.string.common_progress_tip_uploading);
        progressDialog.setOnCancelListener(new ForgotCompleteCancelListener(this));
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
