/*
 * Fetches a list of messages for MainActivity off the UI thread and, on success, passes the parsed
 * entries to showActions. The task shows no progress dialog; a null reply shows a
 * communication-error toast, and a code other than "00" shows the server's resultDesc. If the task
 * is cancelled, onCancelled closes the client and handleResult is not run.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.notify.JsonParser;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.List;

class LoadListTask extends AsyncTask<ApiRequest, Void, ApiResponse> {

    final MainActivity activity;
    private ApiClient client;

    LoadListTask(MainActivity activity) {
        this.client = new ApiClient();
        this.activity = activity;
    }

    protected ApiResponse doRequest(ApiRequest... requests) {
        // Sends only the first request; an empty array would throw.
        return this.client.send(requests[0]);
    }

    protected void handleResult(ApiResponse response) {
        if (response == null) {
            CustomToast.show(activity.context, R.string.common_communicate_error);
        } else if (!"00".equals(response.result)) {
            CustomToast.showMessage(activity.context, response.resultDesc);
        } else {
            // The reply body is parsed into a raw List before it is handed to the activity.
            List actions = JsonParser.parseMessages(response.response);
            activity.showActions(actions);
        }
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
