/*
 * Refreshes the stored app list for MainActivity in the background, then asks the activity to
 * check for upgrades. Failures are silent: a null reply or a code other than "00" changes nothing
 * and shows no message.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.database.AppMessageDao;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.notify.JsonParser;

import java.util.List;

class SaveDataTask extends AsyncTask<ApiRequest, Void, ApiResponse> {

    final MainActivity activity;
    private ApiClient client;

    SaveDataTask(MainActivity activity) {
        this.client = new ApiClient();
        this.activity = activity;
    }

    protected ApiResponse doRequest(ApiRequest... requests) {
        // Only the first request is sent; an empty array would throw.
        return this.client.send(requests[0]);
    }

    protected void handleResult(ApiResponse response) {
        if (response != null && "00".equals(response.result)) {
            List apps = JsonParser.parseAppInfoList(response.response);
            // The parsed list is saved before checkAppUpgrade runs, so the upgrade check reads the
            // fresh list.
            AppMessageDao.saveAppList(apps, activity.context);
            activity.checkAppUpgrade();
        }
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
