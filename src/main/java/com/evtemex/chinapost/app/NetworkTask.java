/*
 * Sends one ApiRequest through an ApiClient on an AsyncTask background thread and returns the
 * ApiResponse as the task result.
 */
package com.evtemex.chinapost.app;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;

/**
 * 处理网络交互的线程类
 *
 */
class NetworkTask extends AsyncTask {

	private ApiClient apiClient = new ApiClient();

	protected ApiResponse sendRequest(ApiRequest... apiRequests) {
		// Only the first request is sent; any further elements are ignored.
		return apiClient.send(apiRequests[0]);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return sendRequest((ApiRequest[]) params);
	}

}
