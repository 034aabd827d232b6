/*
 * Sends one ApiRequest off the main thread and passes the response back to its MessageNotifier.
 * doInBackground sends only the first request, using a client built from the URL. onPostExecute
 * runs on the main thread: a "00" result is parsed into message groups for the owner's userId and
 * handed to handleMessageBatch. It passes the owner's messageList and the same sentinel id used
 * when the request was built; a null response or any other result is only logged.
 */
package com.evtemex.chinapost.app.notify;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.List;

class PullTask extends AsyncTask {

    final MessageNotifier owner;
    private ApiClient client;

    PullTask(MessageNotifier owner, String url) {
        this.owner = owner;
        client = new ApiClient(url);
    }

    protected ApiResponse sendRequest(ApiRequest... reqs) {
        return client.send(reqs[0]);
    }

    protected void handleResponse(ApiResponse res) {
        if (res == null) {
            Logger.warn(MessageNotifier.TAG, owner.context.getString(R.string.common_communicate_error));
        } else {
            if ("00".equals(res.result)) {
                // 解析
                List groups = JsonParser.parseMessageGroups(owner.userId, res.response);
                // 处理新增
                owner.handleMessageBatch(owner.appInfo, owner.messageList, groups, "999999999999999999");
            } else {
                // 解析结果失败
                Logger.warn(MessageNotifier.TAG, res.resultDesc);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return sendRequest((ApiRequest[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResponse((ApiResponse) result);
    }
}
