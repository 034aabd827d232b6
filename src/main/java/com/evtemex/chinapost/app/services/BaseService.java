/*
 * Base for the started services: logs each lifecycle callback and, in onCreate, caches the
 * application context and the CPApp instance for subclasses. Binding is not offered, because
 * onBind returns null.
 */
package com.evtemex.chinapost.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evtemex.chinapost.app.CPApp;
import com.evtemex.chinapost.app.Logger;

public abstract class BaseService extends Service {
	/**
	 * Built from getClass() at run time, so each subclass logs under its own simple name.
	 */
	protected final String TAG = this.getClass().getSimpleName();
	protected CPApp app;
	protected Context context;

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info(TAG, "onBind -----------------------");
		return null;
	}

	@Override
	public void onCreate() {
		Logger.info(TAG, "onCreate -----------------------");
		super.onCreate();
		context = this.getApplicationContext();
		// The cast has no check, so the running Application must be a CPApp.
		app = (CPApp) getApplication();
	}

	@Override
	public void onDestroy() {
		Logger.info(TAG, "onDestroy -----------------------");
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.info(TAG, "onRebind -----------------------");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.info(TAG, "onUnbind -----------------------");
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
