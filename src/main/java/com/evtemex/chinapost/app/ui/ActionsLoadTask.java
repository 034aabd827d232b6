/*
 * Loads the message list from the API off the UI thread and gives the parsed list to
 * ActionsListUI. onPreExecute reuses the owner's shared progress dialog, sets its text and makes
 * cancelling the dialog cancel this task. doInBackground sends only the first ApiRequest it is
 * given. onPostExecute dismisses the dialog, then shows an error toast or parses the messages and
 * fills the list. A cancelled task closes its ApiClient and does not deliver a result.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.notify.JsonParser;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.List;

/**
 * 任务 - 获取消息列表
 */
class ActionsLoadTask extends AsyncTask {

    /**
     * Reference to this task, which the cancel listener reaches as task.task to call cancel(true).
     */
    AsyncTask task = this;
    private ApiClient api = new ApiClient();

    final ActionsListUI owner;

    ActionsLoadTask(final ActionsListUI owner) {
        this.owner = owner;
    }

    protected ApiResponse request(ApiRequest... params) {
        return api.send(params[0]);
    }

    protected void handleResult(final ApiResponse response) {
        // The dialog is dismissed before the checks, so it closes on every outcome.
        owner.getProgressDialog().dismiss();
        if (null == response) {
            CustomToast.show(owner.context, R.string.common_communicate_error);
            return;
        }
        // Only a result of "00" reaches parsing; any other code shows the server's resultDesc in a
        // toast.
        if (!"00".equals(response.result)) {
            CustomToast.showMessage(owner.context, response.resultDesc);
            return;
        }
        List list = JsonParser.parseMessages(response.response);
        owner.populateList(list);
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
        dialog.setMessage(R.string.common_progress_tip_loading);
        dialog.setOnCancelListener(new ActionsLoadCancelListener(this));
        dialog.show();
    }
}
