/*
 * Submits the final step of password setting for PasswdSetUI off the UI thread. The progress
 * dialog is shown before the request and dismissed first in handleResult, and its cancel event
 * cancels this task through the task field. On a "00" reply the completion tip text is chosen from
 * the activity's setType, and the completion tab is shown. A null reply or a code other than "00"
 * gives an error toast instead.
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

class PasswdCompleteTask extends AsyncTask<ApiRequest, Void, ApiResponse> {

    final PasswdSetUI activity;
    /**
     * Self-reference that PasswdCompleteCancelListener uses to cancel this task.
     */
    AsyncTask<ApiRequest, Void, ApiResponse> task;
    private ApiClient client;

    PasswdCompleteTask(PasswdSetUI activity) {
        this.task = this;
        this.client = new ApiClient();
        this.activity = activity;
    }

    protected ApiResponse doRequest(ApiRequest... requests) {
        // Only the first request is sent; an empty array would throw.
        return this.client.send(requests[0]);
    }

    protected void handleResult(ApiResponse response) {
        activity.getProgressDialog().dismiss();
        if (response == null) {
            CustomToast.show(activity.context, R.string.common_communicate_error);
        } else if (!"00".equals(response.result)) {
            CustomToast.showMessage(activity.context, response.resultDesc);
        } else {
            TextView tip = (TextView) activity.findViewById(R.id.modules_login_register_reg_complete);
            // setType selects the tip text: "password_set_registe" shows the registration text,
            // "password_set_forgot" shows the forgot-password text.
            if ("password_set_registe".equals(activity.setType)) {
                tip.setText(R.string.registe_complete);
            } else if ("password_set_forgot".equals(activity.setType)) {
                tip.setText(R.string.forgot_complete);
            }
            // The tab switches even when setType matches neither value, in which case the tip
            // keeps whatever text it already had.
            activity.switchTab(R.id.modules_login_register_tabcontent_complete, R.id.modules_login_register_navigationbar_complete);
        }
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog progressDialog = activity.getProgressDialog(); 
        progressDialog.setMessage(R.string.common_progress_tip_uploading);
        progressDialog.setOnCancelListener(new PasswdCompleteCancelListener(this));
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
