/*
 * Queries the latest app version off the main thread and records it. doInBackground sends only the
 * first request through ApiClient. onPostExecute then parses the reply on the main thread and
 * writes the version number into the saved AppInfo, using the owning CoreService's context.
 */
package com.evtemex.chinapost.app.services;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.notify.JsonParser;
import com.evtemex.chinapost.app.util.NumberUtils;

/**
 * 版本检测任务
 */
class VersionCheckTask extends AsyncTask<ApiRequest, Void, ApiResponse> {
	final CoreService service;
	private ApiClient api = new ApiClient();

	VersionCheckTask(final CoreService service) {
		super();
		this.service = service;
	}

	protected ApiResponse requestVersion(final ApiRequest... params) {
		return api.send(params[0]);
	}

	protected void handleVersionResponse(final ApiResponse response) {
		// Only a non-null response whose result is "00" counts as success; anything else leaves
		// the saved data unchanged.
		if (null != response && "00".equals(response.result)) {
			AppInfo newApp = JsonParser.parseAppInfo(response.response);
			if (null != newApp) {
				String newVersionNo = newApp.appVersionNo;
				if (NumberUtils.isInteger(newVersionNo)) {
					int vn = NumberUtils.parseInteger(newVersionNo);
					// For example, "12" is stored as appLastVersionNo, while "0", "-3" or "abc"
					// store nothing.
					if (vn > 0) {
						// 1.获取已保存的应用信息
						// 2.设置有新版本
						// 3.保存
						AppInfo appInfo = AppHelper.getAppInfo(service.context);
						appInfo.appLastVersionNo = newVersionNo;
						AppHelper.saveAppInfo(appInfo, service.context);
					}
				}
			}
		}
	}

	@Override
	protected ApiResponse doInBackground(ApiRequest... params) {
		return requestVersion(params);
	}

	@Override
	protected void onPostExecute(ApiResponse result) {
		handleVersionResponse(result);
	}
}
