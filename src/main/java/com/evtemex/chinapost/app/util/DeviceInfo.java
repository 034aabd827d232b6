/*
 * Static reads of device facts: storage state, screen density and size, the Android ID, and the
 * Build model and manufacturer; no state is kept between calls.
 */
package com.evtemex.chinapost.app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Facts about the device that the requests and the screens use.
 */
public class DeviceInfo {

	/**
	 * True only in the fully mounted, writable state; read-only media and every other state give
	 * false.
	 */
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static String getSid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The context is not used; the model string comes straight from Build.
	 */
	public static String getDeviceType(Context context) {
		return Build.MODEL;
	}

	public static String getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width comes first, joined by "*": a 720 by 1280 display gives "720*1280"; the two values
		// follow the current orientation.
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	public static String getPhoneRender(Context context) {
		return Build.MANUFACTURER;
	}
}
