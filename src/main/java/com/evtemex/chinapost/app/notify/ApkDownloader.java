/*
 * Downloads an update package from AppInfo.appDlUrl into the download directory while showing an
 * ongoing progress notification. It then posts a result notification, launches the package
 * installer and reports the download to the server. run drives the sequence downloadApk, then
 * showDownloadResult (which calls installApk), then notifyServer. It always removes the task from
 * DownloadManager afterwards. Notification ids come from one static counter shared by every
 * instance.
 */
package com.evtemex.chinapost.app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.download.DownloadManager;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.Location;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.ui.SplashUI;
import com.evtemex.io.IOUtils;
import com.evtemex.io.PathUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader implements RunnableTask {
	static final String TAG = ApkDownloader.class.getSimpleName();
	private Context context;
	private AppInfo updateInfo;
	/**
	 * Starts at 1000 and is advanced by both downloadApk (post-increment) and showDownloadResult
	 * (pre-increment), so the progress and result notifications of one download get different ids.
	 */
	private static int notificationId = 1000;

	public ApkDownloader(AppInfo updateInfo, Context context) {
		this.updateInfo = updateInfo;
		this.context = context;
	}

	/**
	 * Returns null if the URL or info is null, there is no download directory, the URL yields no
	 * file name, the file can't be created or the transfer fails. Otherwise it returns the written
	 * file.
	 */
	private File downloadApk(AppInfo updateInfo, URL url) {
		if ((url == null) || (updateInfo == null)) {
			return null;
		}
		Logger.info(TAG, "APKPATH[" + url.toString() + "]");
		File apkDir = AppHelper.getDownloadDir();
		if (apkDir == null) {
			return null;
		}
		// The local name comes from the URL path through PathUtils.getName; an empty result aborts
		// before any notification is shown.
		String fileName = PathUtils.getName(url.getFile());
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		File file = new File(apkDir, fileName);
		// An existing file with the same name is reused and overwritten by the FileOutputStream
		// below.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!file.exists()) {
			return null;
		}

		CharSequence tickerText = context.getText(R.string.udpate_notify_downloading_tickerText);
		CharSequence sourceName = context.getText(R.string.app_name);
		// #1# becomes the app's own name and #2# the update's appName.
		CharSequence contentText = context.getText(R.string.udpate_notify_downloading_contentText).toString()
				.replace("#1#", sourceName).replace("#2#", updateInfo.appName);

		// Tapping the progress notification brings the launcher activity's task forward instead of
		// opening a new copy.
		Intent intent = new Intent(context, SplashUI.class);
		intent.setClassName(context, SplashUI.class.getName());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 20011, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.drawable_notifi_dl_icon, tickerText,
				System.currentTimeMillis());
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notifi_downloading);
		contentView.setImageViewResource(R.id.custom_notifi_downloading_icon, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.custom_notifi_downloading_text, contentText);
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = contentView;
		notification.contentIntent = pendingIntent;
		// The local copy shadows the static counter. On the first download this notification uses
		// 1000 and the counter moves to 1001.
		int notificationId = ApkDownloader.notificationId++;
		notificationManager.notify(notificationId, notification);

		InputStream is = null;
		FileOutputStream os = null;
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) url.openConnection();
			// Returns -1 when the server sends no length; the guard below then suppresses progress
			// updates.
			int contentLength = urlConn.getContentLength();

			os = new FileOutputStream(file);
			byte[] buff = new byte[10240];
			int len = 0;
			float downloaded = 0.0f;
			int lastProgress = 0;
			is = urlConn.getInputStream();
			int progress;
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
				downloaded += len;
				// For contentLength 2000000, after one 10240-byte chunk this gives 0.512, which is
				// cast to 0. After two chunks it gives 1, so the notification is refreshed about
				// once per percent.
				progress = (int) ((downloaded / contentLength) * 100);
				// only refresh the notification when the percentage changes and the length is known
				if (contentLength > 0 && progress != lastProgress) {
					contentView.setInt(R.id.custom_notifi_downloading_progressbar, "setProgress", progress);
					contentView.setTextViewText(R.id.custom_notifi_downloading_percentage,
							progress + "%");
					notificationManager.notify(notificationId, notification);
				}
				lastProgress = progress;
			}
			os.flush();
		} catch (Exception e) {
			Logger.error(TAG, "下载失败.");
			if ((file != null) && file.exists()) {
				file.delete();
			}
			return null;
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
			// The ongoing notification is cancelled on both success and failure, so only the
			// result notification remains.
			notificationManager.cancel(notificationId);
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return file;
	}

	/**
	 * The city code comes from the last stored location JSON and stays null when none is stored or
	 * it can't be parsed. The report is sent asynchronously through NotifyTask.
	 */
	private void notifyServer(AppInfo updateInfo) {
		String locationInfo = PreferenceStore.getLocationLastInfo(context);
		String cityCode = null;
		if (!TextUtils.isEmpty(locationInfo)) {
			Location location = Location.fromJson(locationInfo);
			if (null != location) {
				cityCode = location.cityCode;
			}
		}
		ApiRequest request = RequestBuilder.buildAppDownload(updateInfo, cityCode);
		NotifyTask task = new NotifyTask(this);
		task.execute(request);
	}

	/**
	 * With a missing file, no view intent is built and the failure text is shown instead. From run
	 * this is only reached with an existing, non-empty file.
	 */
	private void showDownloadResult(AppInfo appInfo, File file) {
		CharSequence sourceName = context.getText(R.string.app_name);
		String tickerText = context.getString(R.string.udpate_notify_download_tickerText)
				.replace("#1#", appInfo.appName);
		String contentTitle = context.getString(R.string.udpate_notify_download_contentTitle)
				.replace("#1#", sourceName).replace("#2#", appInfo.appName);
		CharSequence contentText = context.getString(R.string.udpate_notify_download_contentText);

		Intent intent = null;
		if ((file != null) && file.exists()) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		} else {
			contentText = context.getText(R.string.udpate_notify_download_failed_contentText);
		}
		// Request code 10011 differs from the 20011 used for the progress intent, so
		// FLAG_UPDATE_CURRENT does not overwrite one with the other.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 10011, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.notifi_dl_01, tickerText, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
		// Pre-increment: after the first download's progress id 1000, the counter goes from 1001
		// to 1002, and the result uses 1002.
		notificationId++;
		notificationManager.notify(notificationId, notification);

		// The installer opens immediately as well as being offered through the notification.
		installApk(file);
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	@Override
	public void run() {
		try {
			Logger.info(TAG, "App Download Url = " + updateInfo.appDlUrl);
			URL url = new URL(updateInfo.appDlUrl);
			File file = downloadApk(updateInfo, url);
			// An empty file counts as a failed download.
			if ((file != null) && file.exists() && (0 < file.length())) {
				Logger.info(TAG, "更新包下载完毕.");
				try {
					showDownloadResult(updateInfo, file);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The server is notified even if the result notification or installer launch
					// throws.
					notifyServer(updateInfo);
				}
			} else {
				Logger.info(TAG, "更新包下载失败.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after every outcome, including a malformed URL, so DownloadManager never keeps
			// a finished or failed task.
			DownloadManager.getInstance(context).removeTask(updateInfo);
		}
	}
}
