/*
 * Fetches one image per request into the URL-keyed cache and reports completion through a local
 * broadcast. As an IntentService it handles requests one at a time on a worker thread. A request
 * needs a non-empty url extra and a non-negative index. A file that is already cached is not
 * fetched again but is still announced, to the caller's EXTRA_CALLBACK_ACTION, with the file's
 * name and the index.
 */
package com.evtemex.chinapost.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.util.CacheFiles;
import com.evtemex.common.core.io.UrlDownloader;

import java.io.File;
import java.net.URL;

public class DownloadService extends IntentService {
	private static final String TAG = DownloadService.class.getSimpleName();


	public DownloadService() {
		super(DownloadService.class.getName());

	}

	private void downloadImage(final String callbackAction, final String url, final int index, final boolean broadcast) {
		Logger.info(TAG, "获取. URL = " + url + ", index = " + index);
		File targetfile = CacheFiles.getCacheFile(url);
		if (!targetfile.exists()) {
			Logger.info(TAG, new StringBuilder().append("开始下载图片:").append(url).toString());
			try {
				UrlDownloader.download(new URL(url), targetfile);
			} catch (Exception e) {
				e.printStackTrace();
				// Setting the file to null on any failure suppresses the broadcast.
				targetfile = null;
			}
		}

		if (broadcast && null != targetfile && targetfile.exists()) {
			// Without a callback action nothing is broadcast, although the file stays cached.
			if (!TextUtils.isEmpty(callbackAction)) {
				Intent intent = new Intent();
				intent.setAction(callbackAction);
				intent.putExtra("filename", targetfile.getName());
				intent.putExtra("index", index);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				Logger.info(TAG, "FilePath = " + targetfile.getAbsolutePath());
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String action = intent.getAction();
		if ("com.wisentsoft.chinapost.android.action.ACTION_MSG_MEDIA_REQUEST".equals(action)) {
			final String url = intent.getStringExtra("url");
			final boolean broadcast = intent.hasExtra("index");
			// A missing index reads as -1 and is rejected below.
			final int index = intent.getIntExtra("index", -1);
			final String callbackAction = intent.getStringExtra("EXTRA_CALLBACK_ACTION");
			if (!TextUtils.isEmpty(url) && index >= 0) {
				downloadImage(callbackAction, url, index, broadcast);
			} else {
				Logger.error(TAG, "参数错误.");
			}
		}
	}
}
