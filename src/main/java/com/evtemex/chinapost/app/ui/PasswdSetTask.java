/*
 * Sends one request for PasswdSetUI off the UI thread; on a "00" reply it starts the resend
 * countdown and shows the password-setting tab. The progress dialog is shown in onPreExecute, is
 * cancellable through PasswdSetCancelListener, and is dismissed first in handleResult. A null
 * reply shows a communication-error toast; any other code shows the server's resultDesc.
 * Cancelling closes the client and skips handleResult.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

class PasswdSetTask extends AsyncTask<ApiRequest, Void, ApiResponse> {

    final PasswdSetUI activity;
    /**
     * Self-reference that PasswdSetCancelListener reads to cancel this task.
     */
    AsyncTask<ApiRequest, Void, ApiResponse> task;
    private ApiClient client;

    PasswdSetTask(PasswdSetUI activity) {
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
        if (response == null) {
            CustomToast.show(activity.context, R.string.common_communicate_error);
        } else if (!"00".equals(response.result)) {
            CustomToast.showMessage(activity.context, response.resultDesc);
        } else {
            // The countdown starts on every successful reply, including repeat sends made while
            // the password tab is already showing.
            activity.startResendCountdown();
            // The tab is switched only when it is not already current, so a resend leaves the user
            // on the same tab.
            if (activity.currentTabContent.getId() != R.id.modules_login_register_tabcontent_passwdsetting) {
                activity.switchTab(R.id.modules_login_register_tabcontent_passwdsetting, R.id.modules_login_register_navigationbar_passwdsetting);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog progressDialog = activity.getProgressDialog(); 
        progressDialog.setMessage(R.string.common_progress_tip_uploading);
        progressDialog.setOnCancelListener(new PasswdSetCancelListener(this));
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
