/*
 * Checks the server for a newer app version from MoreUI off the UI thread. A loading dialog is
 * shown first and can be cancelled through VersionCheckCancelListener, and handleResult always
 * dismisses it before acting. The reply's version number is compared with the installed version
 * code: a newer version is kept in latestInfo for UpdateClickListener and a new-version dialog is
 * shown; otherwise a latest-version dialog is shown. Cancelling closes the ApiClient.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.notify.JsonParser;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

class VersionCheckTask extends AsyncTask<ApiRequest, Void, ApiResponse> {

    final MoreUI activity;
    /**
     * Self-reference that VersionCheckCancelListener uses to cancel this task.
     */
    AsyncTask<ApiRequest, Void, ApiResponse> task;
    private ApiClient client;

    VersionCheckTask(MoreUI activity) {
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
            AppInfo info = JsonParser.parseAppInfo(response.response);
            // A "00" reply that parses to no AppInfo gets a version-check-failed toast instead of
            // a dialog.
            if (info == null) {
                CustomToast.show(activity, R.string.update_version_check_failed);
            } else {
                int current = AppHelper.getVersionCode(activity);
                // appVersionNo must be a decimal integer string; otherwise Integer.valueOf throws
                // NumberFormatException on the UI thread.
                int last = Integer.valueOf(info.appVersionNo);
                // For example, installed 12 and server "13" means an update is offered; installed
                // 13 and server "13" means a latest-version dialog is shown.
                if (current < last) {
                    // latestInfo is set before the dialog is shown, so UpdateClickListener finds
                    // it when the user confirms.
                    activity.latestInfo = info;
                    activity.showNewVersionDialog();
                } else {
                    activity.showLastVersionDialog();
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog progressDialog = activity.getProgressDialog(); 
        progressDialog.setMessage(R.string.modules_commons_tip_loading);
        progressDialog.setOnCancelListener(new VersionCheckCancelListener(this));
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
