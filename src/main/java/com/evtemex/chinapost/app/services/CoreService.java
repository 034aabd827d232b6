/*
 * Started service that routes incoming intents by action: it queues an AppInfo download, starts a
 * location report or launches an asynchronous version query. On creation it obtains the
 * DownloadManager singleton, starts PushService with ACTION_GETMSG so that message fetching
 * begins, and installs a CrashHandler. Android runs onCreate before onStartCommand, so
 * downloadManager is set before dispatchAction uses it.
 */
package com.evtemex.chinapost.app.services;

import android.content.Intent;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.crash.CrashHandler;
import com.evtemex.chinapost.app.download.DownloadManager;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.notify.LocationHelper;
import com.evtemex.chinapost.app.notify.RequestBuilder;

public class CoreService extends BaseService {
	public DownloadManager downloadManager;

	private void reportLocation() {
		new LocationHelper(context).start();
	}

	private void dispatchAction(Intent intent, final int startId) {
		String action = intent.getAction();
		Logger.debug(TAG, "onStart: Action[" + action + "]");
		/**
		 * 下载应用程序
		 */
		if ("ACTION_SERVICE_APP_DOWNLOAD".equals(action)) {
			// A missing extra gives null and leaves the download queue untouched.
			AppInfo appInfo = (AppInfo) intent.getSerializableExtra("TASK_PARAMS_APPINFO");
			if (appInfo != null) {
				downloadManager.addTask(appInfo);
			}
		}
		/**
		 * 配置项更新
		 */
		else if ("com.wisentsoft.chinapost.android.action.CONFIG_UPDATED_NOTIFY".equals(action)) {
			// 此处不做处理
		}
		/**
		 * 上报 定位
		 */
		else if ("ACTION_LOCATION".equals(action)) {
			reportLocation();
		}
		/**
		 * 版本检测
		 */
		else if ("ACTION_QUERY_APPVERSION".equals(action)) {
			queryAppVersion();
		}
	}

	private void queryAppVersion() {
		ApiRequest request = RequestBuilder.buildAppVersionQueryDefault("10001");
		// The request runs on a background thread, and VersionCheckTask keeps this service so that
		// it can reach its context when the result arrives.
		new VersionCheckTask(this).execute(request);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		downloadManager = DownloadManager.getInstance(context);
		startService(new Intent(context, PushService.class).setAction("ACTION_GETMSG"));

		try {
			// A failure here is printed and swallowed so that the service still starts.
			new CrashHandler(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		try {
			// The system may pass a null intent when it restarts the service; such calls skip
			// dispatching, and a dispatch exception is printed so that a result is still returned.
			if (null != intent) {
				this.dispatchAction(intent, startId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
