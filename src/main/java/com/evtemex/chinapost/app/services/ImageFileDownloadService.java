/*
 * Downloads an image into the URL-keyed cache and announces its absolute path by local broadcast,
 * tagged with the caller's request code and URL. When ARG_WIFI_CHECK is set, an uncached image is
 * fetched only if isDownloadAllowed accepts the current network; a cached image is announced
 * either way. Empty downloads are removed instead of reported, so a later request tries them
 * again.
 */
package com.evtemex.chinapost.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.util.CacheFiles;
import com.evtemex.common.core.io.UrlDownloader;
import com.evtemex.android.common.net.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

public class ImageFileDownloadService extends IntentService {
	private static final String TAG = ImageFileDownloadService.class.getSimpleName();
	/**
	 * Its value is the same key that onHandleIntent reads the request URL from, so the reply
	 * carries the URL under that key.
	 */
	public static final String ARG_RESULT_IMAGEURL = "ARG_IMAGEURL";
	public static final String ARG_IMAGEPATH = "RESULT_FILENAME";

	public ImageFileDownloadService() {
		super(ImageFileDownloadService.class.getSimpleName());

	}

	private void downloadAndBroadcast(final String url, final int requestCode, boolean mobileNetworkNotify) {
		Log.d(TAG, "url = " + url);
		File targetfile = CacheFiles.getCacheFile(url);
		if (!targetfile.exists()) {
			// 检查当前网络状态
			if (mobileNetworkNotify && !isDownloadAllowed()) {
				// Returning here sends no broadcast, so the caller hears nothing for a blocked
				// download.
				return;
			}
			try {
				UrlDownloader.download(new URL(url), targetfile);
			} catch (FileNotFoundException e) {
				Logger.error(TAG, "URL[" + url + "] Not Found !");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (null != targetfile && targetfile.exists()) {
			// A zero-length file counts as failed and is deleted, so it is not served from the
			// cache next time.
			if (0L == targetfile.length()) {
				targetfile.delete();
			} else {
				Intent intent = new Intent();
				intent.setAction("com.wisentsoft.chinapost.android.action.ACTION_DOWNLOAD_BATCH_IMAGES_CALLBACK_BROADCAST");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(ARG_RESULT_IMAGEURL, url);
				intent.putExtra(ARG_IMAGEPATH, targetfile.getAbsolutePath());
				intent.putExtra("ARG_REQUESTCODE", requestCode);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				Logger.info(TAG, "下载完毕，广播已发出。");
			}
		}
	}

	/**
	 * 当前网络下是否允许下载
	 */
	protected boolean isDownloadAllowed() {
		boolean allowed = true;
		// 网络状态
		if (!NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
			allowed = false;
		} else {
			int netType = NetworkUtil.getNetworkType(this.getApplicationContext());
			if (ConnectivityManager.TYPE_WIFI != netType) {
				// 当前有网络，并是非WIFI。检查是否允许使用流量下载
				allowed = PreferenceStore.getBoolean(
						"KEY_SETTING_DOWNLOAD_NETWORK_LIMIT_FLAG", //
						true, //
						this.getApplicationContext());
				Logger.debug(TAG, "allowDownloadNetwork: " + allowed);
			}
		}
		return allowed;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String url = intent.getStringExtra("ARG_IMAGEURL");
		final int requestCode = intent.getIntExtra("ARG_REQUESTCODE", 0);
		final boolean mobileNetworkNotify = intent.getBooleanExtra("ARG_WIFI_CHECK", false);
		// A request code of 0 cannot be told apart from a missing extra, so such requests are
		// ignored.
		if (!TextUtils.isEmpty(url) && requestCode != 0) {
			downloadAndBroadcast(url, requestCode, mobileNetworkNotify);
		}
	}
}
