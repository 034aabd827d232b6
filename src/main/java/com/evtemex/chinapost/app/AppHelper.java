/*
 * Static helpers that connect stored app state to Android services. They cover file locations on
 * external and internal storage, login session and profile kept as JSON in PreferenceStore, app
 * configuration, version details from PackageManager, and starting CoreService work or a
 * background logout request. Session, profile, app info and configuration all live in the one
 * preferences file that PreferenceStore manages, so saveConfig clears that file first and with it
 * the data from saveUserSession, saveUserProfile and saveAppInfo. isLoggedIn checks the session
 * and profile records together. getCurrentToken needs the CPApp singleton, which CPApp.onCreate
 * sets.
 */
package com.evtemex.chinapost.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.ParamHolder;
import com.evtemex.chinapost.app.model.UserProfile;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.services.CoreService;
import com.evtemex.chinapost.app.util.DeviceInfo;
import com.evtemex.chinapost.app.util.StringUtils;
import com.evtemex.io.PathUtils;

import java.io.File;

/**
 * Application Helper
 *
 */
public class AppHelper {

	/**
	 * Log tag passed to Logger for the storage warnings and the configuration-broadcast debug
	 * line.
	 */
	private static final String TAG = AppHelper.class.getSimpleName();


	/** 获取下载目录 */
	public static File getDownloadDir() {
		// Null only when DeviceInfo reports no SD card; otherwise the Download path under external
		// storage is returned whether or not mkdirs created it.
		File downloadDir = null;
		if (!DeviceInfo.isSdCardAvailable()) {
			Logger.warn(TAG, "SD卡不可用.");
		} else {
			downloadDir = new File(Environment.getExternalStorageDirectory(), "Download");
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
		}
		return downloadDir;
	}

	public static File getAvatarDir(final Context context) {
		File avatarDir = null;
		// Avatars go under internal app storage, so unlike the download, crash and cache folders
		// they do not depend on the SD card; the result is null only if getFilesDir gives null.
		File appHome = context.getFilesDir();
		if (null != appHome) {
			avatarDir = new File(appHome, StoragePaths.AVATAR_DIR);
			if (!avatarDir.exists()) {
				avatarDir.mkdirs();
			}
		}
		return avatarDir;
	}

	/**
	 * 启动应用下载
	 *
	 */
	public static void startDownload(final AppInfo appInfo, final Context context) {
		// 浏览器下载链接生成
		final String fileName = PathUtils.getName(appInfo.appUrl);
		// With base "B" (the setting up to its last separator), appId "42" and appUrl ending
		// "x.apk", appDlUrl becomes "B/42/x.apk"; appInfo is changed in place before being sent.
		final String webAppDownloadBaseUrl = PathUtils.getFullPathNoEndSeparator(PreferenceStore
				.getString("CONF_URL_WEB_APP_DOWNLOAD_BASEURL", context));

		//变更设定情报
		appInfo.appDlUrl = webAppDownloadBaseUrl + File.separator + appInfo.appId + File.separator
				+ fileName;

		// startService参数设定
		final Bundle bundle = new Bundle();
		// An explicit intent aimed at CoreService carries the download action and, under
		// TASK_PARAMS_APPINFO, the AppInfo with its new appDlUrl as a Serializable extra.
		bundle.putSerializable("TASK_PARAMS_APPINFO", appInfo);
		final Intent intent = new Intent();
		intent.setClass(context, CoreService.class);
		intent.setAction("ACTION_SERVICE_APP_DOWNLOAD");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtras(bundle);
		// 发送
		context.startService(intent);

	}

	/** 获取基础配置信息 */
	public static AppInfo getAppInfo(final Context context) {
		// Reads the CONF_APPINFO JSON written by saveAppInfo; before any save, or after saveConfig
		// clears the store, the stored string is null.
		final String json = PreferenceStore.getAppInfoJson(context);
		return AppInfo.fromJson(json);
	}

	/**
	 * 获取崩溃日志保存目录
	 *
	 */
	public static File getCrashLogDir() {
		File crashLogDir = null;
		// Crash logs sit under the SD card root like the cache folder, so null comes back whenever
		// getSdCardDir finds no card.
		File sdCardHome = AppHelper.getSdCardDir();
		if (null == sdCardHome) {
			// Nothing to do.
		} else {
			crashLogDir = new File(sdCardHome.getAbsolutePath(), StoragePaths.CRASH_LOG_DIR);
			if (!crashLogDir.exists()) {
				crashLogDir.mkdirs();
			}
		}
		return crashLogDir;
	}

	/** 保存用户basic info */
	public static void saveUserProfile(final UserProfile userProfile, final Context context) {
		final String json = UserProfile.toJson(userProfile);
		// Stored under LOGIN_USER_INFO, which getUserProfile reads back and isLoggedIn compares
		// against the session uid.
		PreferenceStore.putString(PreferenceStore.LOGIN_USER_INFO, json, context);
	}

	public static File getAvatarFile(final Context context, final String filename) {
		// Null when there is no avatar directory or the named file is not on disk yet, so callers
		// only ever get files that already exist.
		File avatarFile = null;
		File avatarDir = AppHelper.getAvatarDir(context);
		if (null != avatarDir) {
			File dest = new File(avatarDir, filename);
			if (dest.exists()) {
				avatarFile = dest;
			}
		}
		return avatarFile;
	}

	public static String getCurrentToken() {
		// Uses the application singleton instead of a caller's Context, so this works only after
		// CPApp.onCreate has set the instance.
		UserSession session = AppHelper.getUserSession(CPApp.getInstance()
				.getApplicationContext());
		if (null == session) {
			// "0" is the no-token marker that isLoggedIn also rejects, so a missing session and an
			// empty token look the same to callers.
			return "0";
		}
		if (TextUtils.isEmpty(session.token)) {
			return "0";
		}
		return session.token;
	}

	public static void saveAppInfo(final AppInfo appInfo, final Context context) {
		// Written to CONF_APPINFO, the key getAppInfo reads; a later saveConfig clears it with
		// everything else.
		String json = appInfo.toJson();
		PreferenceStore.setAppInfoJson(json, context);
	}

	/** 获取sdcard目录 */
	public static File getSdCardDir() {
		File sdCardDir = null;
		if (!DeviceInfo.isSdCardAvailable()) {
			Logger.warn(TAG, "SD卡不可用.");
		} else {
			sdCardDir = Environment.getExternalStorageDirectory();
		}
		return sdCardDir;
	}

	public static void saveConfig(final ParamHolder holder, final Context context) {
		// Clearing first leaves the store holding exactly holder.params plus the unique id and
		// version number; session, profile, app info and last account are wiped as well.
		PreferenceStore.clear(context);
		PreferenceStore.putAll(holder.params, context);
		// Written after putAll so holder.deviceId overrides any APP_UNIQUEID entry that came in the
		// params.
		PreferenceStore.setUniqueId(holder.deviceId, context);
		// 设置配置文件版本号
		PreferenceStore.setConfigVersionNo(context);

		// setPackage limits the broadcast to receivers in this app; it is sent only after every
		// write above has committed.
		Intent intent = new Intent();
		intent.setAction("com.wisentsoft.chinapost.android.action.CONFIG_UPDATED_NOTIFY");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		Logger.debug(TAG, "配置信息更改广播发送完毕.");
	}

	/**
	 * 判断手机号码是否合法
	 * 
	 * @param phoneNum
	 *            手机号码
	 */
	public static boolean isValidPhoneNumber(final String phoneNum) {
		// After trimming, only 11 digits starting with 1 pass: " 10000000000 " is accepted, while
		// "1000000000" (10 digits) or "1-000000000" is rejected.
		if (null == phoneNum) {
			return false;
		}
		String pn = phoneNum.trim();
		if (0 == pn.length()) {
			return false;
		}
		// 格式
		if (!TextUtils.isDigitsOnly(pn)) {
			return false;
		}
		if (!pn.startsWith("1")) {
			return false;
		}
		if (11 != pn.length()) {
			return false;
		}
		return true;
	}

	/** 获取Cache目录 */
	public static File getCacheDir() {
		// Unlike the other directory getters this returns null when mkdirs fails, so a non-null
		// result names a path that exists.
		File sdHomeDir = getSdCardDir();
		if (null == sdHomeDir) {
			return null;
		}
		File cacheDir = new File(sdHomeDir.getAbsolutePath(), StoragePaths.CACHE_DIR);
		if (!cacheDir.exists()) {
			if (cacheDir.mkdirs()) {
				return cacheDir;
			} else {
				return null;
			}
		} else {
			return cacheDir;
		}
	}

	/**
	 * 检查本地是否已登陆成功
	 *
	 * @param context
	 * @return 已登陆成功返回true；否则，false。
	 */
	public static boolean isLoggedIn(final Context context) {
		// Logged in needs a stored session, a token that is neither blank nor "0", and a stored
		// profile with the same uid; session uid "5" with profile uid "6" gives false.
		UserSession userSession = getUserSession(context);
		if (null == userSession) {
			return false;
		}
		String uid = userSession.uid;
		String token = userSession.token;
		if (TextUtils.equals(token, "0") || StringUtils.isBlank(token)) {
			return false;
		}
		UserProfile userProfile = getUserProfile(context);
		if (null == userProfile) {
			return false;
		}
		String puid = userProfile.uid;
		if (!TextUtils.equals(uid, puid)) {
			return false;
		}
		return true;
	}

	public static UserSession getUserSession(final Context context) {
		final UserSession session;
		// An absent or empty LOGIN_INFO entry gives null without attempting to parse.
		String json = PreferenceStore.getString(PreferenceStore.LOGIN_INFO, context);
		if (!TextUtils.isEmpty(json)) {
			session = UserSession.fromJson(json);
		} else {
			session = null;
		}
		return session;
	}

	public static void saveUserSession(final UserSession userSession, final Context context) {
		// userSession must be non-null since its account is read; the account also goes to
		// LOGIN_LASTLOGIN_ACCOUNT, which logout does not remove.
		String json = UserSession.toJson(userSession);
		PreferenceStore.putString(PreferenceStore.LOGIN_INFO, json, context);
		PreferenceStore.putString(PreferenceStore.LOGIN_LASTLOGIN_ACCOUNT, userSession.account, context);
	}

	/**
	 * 获取用户信息
	 *
	 * @param context
	 *
	 * @return 用户信息
	 */
	public static UserProfile getUserProfile(final Context context) {
		final UserProfile profile;
		// Null when LOGIN_USER_INFO is absent or empty, the same pattern as getUserSession.
		String json = PreferenceStore.getString(PreferenceStore.LOGIN_USER_INFO, context);
		if (!TextUtils.isEmpty(json)) {
			profile = UserProfile.fromJson(json);
		} else {
			profile = null;
		}
		return profile;
	}

	/**
	 * 获取应用程序版本信息
	 *
	 * @param context
	 *
	 * @return 应用程序版本信息
	 */
	public static Integer getVersionCode(final Context context) {
		// Null when the lookup throws NameNotFoundException; the stack trace is printed and
		// nothing is rethrown.
		Integer version = null;
		final PackageManager pm = context.getPackageManager();
		final String pkgName = context.getPackageName();
		try {
			final PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			version = pi.versionCode;
		} catch (final NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取应用程序版本名称
	 *
	 * @param context
	 *
	 * @return 应用程序版本名称
	 */
	public static String getVersionName(final Context context) {
		// Same lookup as getVersionCode, returning null on NameNotFoundException.
		String version = null;
		final PackageManager pm = context.getPackageManager();
		final String pkgName = context.getPackageName();
		try {
			final PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			version = pi.versionName;
		} catch (final NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static int getAppIconRes(final Context context) {
		// Resource id of the application icon from ApplicationInfo, 0 when none is set.
		final ApplicationInfo info = context.getApplicationInfo();
		return info.icon;
	}

	public static String getAppName(final Context context) {
		final ApplicationInfo info = context.getApplicationInfo();
		final PackageManager pm = context.getPackageManager();
		final CharSequence text = info.loadLabel(pm);
		return text.toString();
	}

	/** 用户退出登录 */
	public static void logout(final Activity owner) {
		UserSession session = getUserSession(owner);
		if (null != session) {
			// Nothing happens without a stored session; uid and token are captured before
			// LOGIN_INFO is removed, so the logout request still carries the old token.
			String uid = session.uid;
			String token = session.token;
			// 清空token
			session.token = "0";
			PreferenceStore.remove(PreferenceStore.LOGIN_INFO, owner);
			// 注销
			executeLogout(uid, token, owner);
		}
	}

	private static void executeLogout(final String uid, final String currentToken,
			final Context context) {
		// Sent on a new NetworkTask off the UI thread; its response is not read here.
		final ApiRequest logoutRequest = RequestBuilder.buildLogout(uid, currentToken, context);
		final NetworkTask task = new NetworkTask();
		task.execute(new ApiRequest[] { logoutRequest });
	}

	public static boolean hasUniqueId(final Context context) {
		// True when a stored APP_UNIQUEID passes StringUtils.isNotBlank; saveConfig writes it from
		// holder.deviceId.
		String uid = PreferenceStore.getUniqueId(context);
		if (StringUtils.isNotBlank(uid)) {
			return true;
		}
		return false;
	}

}
