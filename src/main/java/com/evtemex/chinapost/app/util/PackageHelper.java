/*
 * Asks the PackageManager about the app an AppInfo describes: whether it is installed, whether the
 * saved appLastVersionNo is newer than the installed versionCode, how to start it and where its
 * download lives. Each check turns a lookup failure into false and logs the outcome under the
 * app's name and package.
 */
package com.evtemex.chinapost.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.io.PathUtils;

import java.io.File;

public class PackageHelper {
    private final static String TAG = PackageHelper.class.getSimpleName();

    /**
     * Joins the base URL up to its last separator, the app id and the name taken from appIconName
     * with File.separator. For example, base B, id 7 and name N give "B/7/N" where the separator
     * is "/".
     */
    public static String buildDownloadPath(AppInfo app, Context context) {
        // Only the last path segment of appIconName is used as the file name.
        String filename = PathUtils.getName(app.appIconName);
        String baseUrl = PreferenceStore.getString("CONF_URL_WEB_APP_DOWNLOAD_BASEURL", context);
        return PathUtils.getFullPathNoEndSeparator(baseUrl) + File.separator + app.appId
                + File.separator + filename;
    }

    public static void launchApp(AppInfo app, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
        // A package without a launcher activity has no launch intent: nothing is started.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     *
     * @return 是否已经安装
     */
    public static boolean isInstalled(AppInfo app, Context context) {
        boolean result = false;
        try {
            // A package that is not installed makes getPackageInfo throw, and the empty catch
            // turns that into false; the signatures requested here are never read.
            PackageInfo info = context.getPackageManager().getPackageInfo(app.packageName, PackageManager.GET_SIGNATURES);
            if (info != null) {
                result = true;
            }
        } catch (Exception e) {
        }
        if (!result) {
            Logger.warn(TAG, new StringBuilder(app.appName) //
            .append("未安装.PACKAGENAME[") //
            .append(app.packageName).append("]").toString());
        }
        return result;
    }

    /**
     * 版本比较
     * @return 是否有新版本
     */
    public static boolean hasNewVersion(AppInfo app, Context context) {
        boolean result = false;
        // If the package is not installed, the lookup throws, the result stays false, and it is
        // logged as having no new version.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(app.packageName, 0);
            int vcode = info.versionCode;
            // A null or non-numeric appLastVersionNo becomes 0. For example, installed versionCode
            // 5 with "7" gives true; with "5", null or "x" it gives false.
            int lastVersionCode = NumberUtils.parseIntegerOrDefault(app.appLastVersionNo, Integer.valueOf(0));

            Logger.info(TAG, "已安装版本:" + vcode + ", " + "新版本:" + lastVersionCode);
            if (vcode < lastVersionCode) {
                result = true;
            }

        } catch (Exception e) {
        }
        if (result) {
            Logger.warn(TAG, new StringBuilder(app.appName) //
            .append("有新版本.PACKAGENAME[") //
            .append(app.packageName).append("]").toString());
        } else {
            Logger.warn(TAG, new StringBuilder(app.appName) //
            .append("没有新版本.PACKAGENAME[") //
            .append(app.packageName).append("]").toString());

        }
        return result;
    }

}
