/*
 * Application subclass that publishes itself as a static singleton, sets the log level from the
 * debuggable flag and starts CoreService when the process starts. Helpers reach preferences
 * through getInstance, which returns null until onCreate runs.
 */
package com.evtemex.chinapost.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.evtemex.chinapost.app.services.CoreService;

/**
 * App
 * 
 */
public class CPApp extends Application {

	private static final String TAG = CPApp.class.getSimpleName();

	private Context appContext;

	/**
	 * Set in onCreate; AppHelper.getCurrentToken and PreferenceStore.getUniqueId() read it.
	 */
	private static CPApp instance;

	public static CPApp getInstance() {
		return instance;
	}

	/** 启动位置服务 */
	public static void startLocationService(Context context) {
		Logger.debug(TAG, "--------------------- location ---------------------");
		// Explicit intent to CoreService with ACTION_LOCATION; any Context may start it.
		Intent intent = new Intent(context, CoreService.class);
		intent.setAction("ACTION_LOCATION");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.startService(intent);
		Logger.debug(TAG, "--------------------- location ---------------------");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 配置日志
		configureLogLevel();

		instance = this;
		// Use an application context when needed.
		appContext = getApplicationContext();
		// 初始化服务
		initServices();
	}

	/**
	 * 配置日志打印级别
	 * 
	 */
	private void configureLogLevel() {
		// Logger copies LogConfig.level once when its class loads, so this must run before the
		// first Logger call to take effect.
		if (0 == (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
			// 非debug模式屏蔽日志
			LogConfig.level = Log.ERROR;
		}
	}

	/**
	 * 初始化服务
	 * 
	 */
	private void initServices() {
		Logger.info(TAG, ">>----------------------------------------------------");
		Logger.info(TAG, "初始化服务 ...");
		startCoreService();
		Logger.info(TAG, "<<----------------------------------------------------");
	}

	/**
	 * 启动核心服务
	 * 
	 */
	private void startCoreService() {
		// Started with no action, unlike the download and location intents.
		final Intent intent = new Intent(appContext, CoreService.class);
		startService(intent);
	}

}
