/*
 * Static accessors over one private SharedPreferences file per package, holding login data,
 * configuration, the device unique id, last location and notice-number values. Every call reopens
 * the file through getPrefs, and each write commits synchronously in its own editor. putAll writes
 * all its entries in a single commit. The MaxNoticeNo helpers build per-enterprise keys and pair
 * each key with its stored value, so callers can write back through putPair.
 */
package com.evtemex.chinapost.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences Store
 */
public class PreferenceStore {

	// CHECKSTYLE:OFF
	// 唯一标识
	private static final String APP_UNIQUEID = "APP_UNIQUEID";
	/**
	 * Holds the session JSON from AppHelper.saveUserSession; logout removes only this key.
	 */
	public static final String LOGIN_INFO = "LOGIN_INFO";
	// 最后一次登录的帐号
	public static final String LOGIN_LASTLOGIN_ACCOUNT = "LOGIN_LASTLOGIN_ACCOUNT";

	// 应用信息
	protected static final String CONF_APPINFO = "CONF_APPINFO";

	/**
	 * Holds the profile JSON from AppHelper.saveUserProfile.
	 */
	public static final String LOGIN_USER_INFO = "LOGIN_USER_INFO";

	// 最后的位置信息
	private static final String KEY_LOCATION_LASTINFO = "KEY_LOCATION_LASTINFO";

	// 基础配置信息版本号
	private static final String CONF_INFO_VERSIONNO = "CONF_INFO_VERSIONNO";

	// CHECKSTYLE:ON

	/**
	 * 根据键值获取保存到SharedPreference中的数据
	 * 
	 * @param keyId
	 *            对应的key
	 * @param context
	 *            Context属性
	 */
	public static String getString(final String keyId, final Context context) {

		SharedPreferences preferences = getPrefs(context);
		// A missing key gives null; a value stored under another type makes SharedPreferences
		// throw ClassCastException.
		return preferences.getString(keyId, null);
	}

	/**
	 * 删除SharedPreferences中所有数据
	 * 
	 * @param context
	 */
	public static void clear(final Context context) {

		SharedPreferences preferences = getPrefs(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Wipes every key, login data and unique id included; commit writes before returning.
		editor.clear();
		editor.commit();
	}

	public static void putPair(final Pair pair, final Context context) {
		// Both halves must be Strings, as the MaxNoticeNo pair getters produce, or the casts throw
		// ClassCastException.
		String key = (String) pair.first;
		String value = (String) pair.second;
		putString(key, value, context);
	}

	public static void putInt(final String name, final int value, final Context context) {

		SharedPreferences preferences = getPrefs(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	/**
	 * 保存数据进SharedPreference
	 * 
	 * @param name
	 *            name
	 * @param value
	 *            value
	 * @param context
	 *            Context属性
	 */
	public static void putString(final String name, final String value, final Context context) {

		SharedPreferences preferences = getPrefs(context);
		SharedPreferences.Editor editor = preferences.edit();
		// A null value removes the key, as SharedPreferences does for putString with null.
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * 保存数据进SharedPreference
	 * 
	 * @param map
	 *            Map
	 * @param context
	 *            Context属性
	 */
	@SuppressWarnings("unchecked")
	public static void putAll(final Map map, final Context context) {

		SharedPreferences preferences = getPrefs(context);
		SharedPreferences.Editor editor = preferences.edit();
		// Every value must be a String or the cast throws.
		Set<String> keys = map.keySet();
		for (String key : keys) {
			String value = (String) map.get(key);
			editor.putString(key, value);
		}
		editor.commit();
	}

	public static boolean getBoolean(final String key, final boolean defValue, final Context context) {

		SharedPreferences preferences = getPrefs(context);
		return preferences.getBoolean(key, defValue);
	}

	/**
	 * 根据键值获取保存到SharedPreference中的数据
	 * 
	 * @param keyId
	 *            对应的key
	 * @param context
	 *            Context属性
	 */
	public static int getInt(final String keyId, final Context context) {

		SharedPreferences preferences = getPrefs(context);
		// Missing keys read as 0, so getConfigVersionNo gives 0 until setConfigVersionNo has run.
		return preferences.getInt(keyId, 0);
	}

	/**
	 * 最大通知编号2.0的组合 -- MaxNoticeNo_{enterpriseId}_2_{employeeId}
	 * 
	 * @param context
	 * 
	 * @return 最大通知编号2.0的组合
	 */
	public static Pair getMaxNoticeNo2Pair(final String enterpriseId, final String employeeId,
			final Context context) {
		// enterpriseId "E1" and employeeId "7" give key "MaxNoticeNo_E1_2_7"; the value is null if
		// nothing is stored.
		String key = "MaxNoticeNo_" + enterpriseId + "_2_" + employeeId;
		String value = getString(key, context);
		return new Pair(key, value);
	}

	/**
	 * 获取唯一标识
	 * 
	 * @return 唯一标识
	 */
	public static String getUniqueId() {
		// Relies on the CPApp singleton, so it works only after CPApp.onCreate.
		return getUniqueId(CPApp.getInstance().getApplicationContext());
	}

	/**
	 * 获取唯一标识
	 * 
	 * @param context
	 * 
	 * @return 唯一标识
	 */
	public static String getUniqueId(final Context context) {
		return getString(APP_UNIQUEID, context);
	}

	public static int getConfigVersionNo(final Context context) {
		return getInt(CONF_INFO_VERSIONNO, context);
	}

	/**
	 * 最大通知编号3.0的组合 -- MaxNoticeNo_{enterpriseId}_3_{employeeId}
	 * 
	 * @param context
	 * 
	 * @return 最大通知编号3.0的组合
	 */
	public static Pair getMaxNoticeNo3Pair(final String enterpriseId, final String employeeId,
			final Context context) {
		// Same layout with 3: "E1" and "7" give "MaxNoticeNo_E1_3_7".
		String key = "MaxNoticeNo_" + enterpriseId + "_3_" + employeeId;
		String value = getString(key, context);
		return new Pair(key, value);
	}

	public static void remove(final String key, final Context context) {
		// Removes one key; AppHelper.logout uses it for LOGIN_INFO.
		SharedPreferences preferences = getPrefs(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}

	public static void setConfigVersionNo(final Context context) {
		// Writes the constant 102, independent of the saved params.
		putInt(CONF_INFO_VERSIONNO, 102, context);
	}

	public static void setUniqueId(final String uid, final Context context) {
		putString(APP_UNIQUEID, uid, context);
	}

	public static String getLocationLastInfo(final Context context) {
		return getString(KEY_LOCATION_LASTINFO, context);
	}

	public static void setLocationLastInfo(final String json, final Context context) {
		putString(KEY_LOCATION_LASTINFO, json, context);
	}

	/**
	 * 最大通知编号1.0的组合
	 * 
	 * @param context
	 * 
	 * @return 最大通知编号1.0的组合
	 */
	public static Pair getMaxNoticeNo1Pair(final String enterpriseId, final Context context) {
		// The employee part is fixed, so "E1" gives "MaxNoticeNo_E1_1_999999".
		String key = "MaxNoticeNo_" + enterpriseId + "_1_999999";
		String value = getString(key, context);
		return new Pair(key, value);
	}

	protected static String getAppInfoJson(final Context context) {
		return getString(CONF_APPINFO, context);
	}

	/**
	 * 获取SharedPreferences
	 * 
	 * @param context
	 *            Context属性
	 */
	private static SharedPreferences getPrefs(final Context context) {

		String packageName = context.getPackageName();
		// Package "a.b" gives file "a.b_CPMAS_SHAREDPREFERENCES"; MODE_PRIVATE keeps it to this
		// app.
		return context.getSharedPreferences(packageName + "_" + "CPMAS" + "_SHAREDPREFERENCES",
				Context.MODE_PRIVATE);
	}

	/**
	 * 最大通知编号的组合
	 * 
	 * @param context
	 * 
	 * @return 最大通知编号的组合
	 */
	public static Pair getMaxNoticeNoPair(final String enterpriseId, final Context context) {
		// The key order differs from the other helpers: "E1" gives "MaxNoticeNo_2_E1", a key
		// separate from getMaxNoticeNo2Pair's.
		String key = "MaxNoticeNo_2_" + enterpriseId;
		String value = getString(key, context);
		return new Pair(key, value);
	}

	protected static void setAppInfoJson(final String json, final Context context) {
		// Protected, so AppHelper in the same package can write CONF_APPINFO through here.
		putString(CONF_APPINFO, json, context);
	}

}
