/*
 * Async task that sends the download report built by ApkDownloader and only logs failures; a
 * success result is silent.
 */
package com.evtemex.chinapost.app.notify;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;

class NotifyTask extends AsyncTask<ApiRequest, Void, ApiResponse> {
	private ApiClient client = new ApiClient();
	final ApkDownloader downloader;

	NotifyTask(ApkDownloader downloader) {
		this.downloader = downloader;
	}

	/**
	 * Sends only the first request; extra params are ignored.
	 */
	protected ApiResponse request(ApiRequest... params) {
		return client.send(params[0]);
	}

	protected void onResult(ApiResponse resp) {
		// A null response means no usable reply arrived.
		if (null == resp) {
			Logger.info(ApkDownloader.TAG, "Notify Failed.");
		} else if (!"00".equals(resp.result)) {
			Logger.info(ApkDownloader.TAG, "Notify Failed : " + resp.resultDesc);
		}
	}

	@Override
	protected ApiResponse doInBackground(ApiRequest... params) {
		return request(params);
	}

	@Override
	protected void onCancelled() {
		client.close();
	}

	@Override
	protected void onPostExecute(ApiResponse result) {
		onResult(result);
	}
}
