/*
 * Sends the user's feedback to the API in the background and closes FeedbackUI when the send
 * succeeds. onPreExecute shows the owner's shared progress dialog with the submitting text and
 * makes cancelling it cancel this task. doInBackground sends only the first ApiRequest.
 * onPostExecute dismisses the dialog and shows an error toast, or shows a success toast and
 * finishes the screen. A cancelled task closes its ApiClient and skips onPostExecute.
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
 * 任务 - 提交意见反馈
 */
class FeedbackSubmitTask extends AsyncTask {

    /**
     * Reference to this task, which FeedbackCancelListener reaches as task.task to cancel it.
     */
    AsyncTask task = this;
    private ApiClient api = new ApiClient();

    final FeedbackUI owner;

    FeedbackSubmitTask(final FeedbackUI owner) {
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
        // Any code other than "00" shows the server's resultDesc and keeps the screen open, so the
        // user can submit again.
        if (!"00".equals(response.result)) {
            CustomToast.showMessage(owner.context, response.resultDesc);
            return;
        }
        // The success toast uses the application context, so it stays visible after finish closes
        // the activity.
        CustomToast.show(owner.getApplicationContext(), R.string.feedback_tip_submit_success);
        owner.finish();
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
        dialog.setMessage(R.string.feedback_tip_submitting);
        dialog.setOnCancelListener(new FeedbackCancelListener(this));
        dialog.show();
    }
}
