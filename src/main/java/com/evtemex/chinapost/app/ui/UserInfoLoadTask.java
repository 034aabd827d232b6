/*
 * Fetches the user's profile in the background and shows it on UserInfoUI. The task runs with a
 * UserSession, and request turns it into an ApiRequest through RequestBuilder. On the UI thread,
 * handleResult dismisses the shared progress dialog. It then shows the result-error panel, or
 * saves the parsed profile through AppHelper and redraws the screen. Cancelling the dialog cancels
 * the task, so its ApiClient is closed and no result is handled.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.notify.JsonParser;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 任务 - 获取用户信息
 */
class UserInfoLoadTask extends AsyncTask {

    /**
     * Reference to this task, which UserInfoLoadCancelListener reaches as task.task to cancel it.
     */
    AsyncTask task = this;
    private ApiClient api = new ApiClient();

    final UserInfoUI owner;

    UserInfoLoadTask(final UserInfoUI owner) {
        this.owner = owner;
    }

    protected ApiResponse request(UserSession ... params) {
        // Only the first session is used to build the request.
        ApiRequest request = RequestBuilder.buildUserInfoLoad(params[0]);
        return api.send(request);
    }

    protected void handleResult(final ApiResponse response) {
        owner.getProgressDialog().dismiss();
        // A missing response and a code other than "00" both lead to the same result-error panel.
        // Tapping that panel calls reload.
        if (null == response) {
            owner.showResultError();
            return;
        }
        if (!"00".equals(response.result)) {
            owner.showResultError();
            return;
        }
        // The content view is shown first, then the profile is saved, so it is stored before
        // showUserInfo redraws the screen.
        owner.showContent();
        AppHelper.saveUserProfile(JsonParser.parseUserProfile(response.response), owner.context);
        owner.showUserInfo();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return request((UserSession[]) params);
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
        dialog.setMessage(R.string.common_progress_tip_loading);
        dialog.setOnCancelListener(new UserInfoLoadCancelListener(this));
        dialog.show();
    }
}
