/*
 * Keeps one registry of APK downloads keyed by appId, so each appId has at most one ApkDownloader
 * registered at a time. addTask creates a downloader, records it and runs it on a new thread.
 * removeTask drops the entry, after which the same appId can be added again. Both methods check
 * and change the map while holding the same lock.
 */
package com.evtemex.chinapost.app.download;

import android.content.Context;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.notify.ApkDownloader;

import java.util.HashMap;

/**
 * @描述 下载管理器
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Maps appId to its ApkDownloader. The map is static, so it belongs to the class and not to
     * the instance.
     */
    private static HashMap tasks = new HashMap();
    private static DownloadManager instance;
    private Context context;
    private Object lock = new Object();

    private DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the single instance lazily. Only the context passed on the first call is stored, and
     * contexts passed later are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void addTask(AppInfo appInfo) {
        // appInfo must not be null, because appId is read before the lock is taken.
        String appId = appInfo.appId;
        synchronized (lock) {
            // Checking and inserting under one lock keeps two callers with the same appId from
            // both starting a download.
            if (!tasks.containsKey(appId)) {
                ApkDownloader apkDownloader = new ApkDownloader(appInfo, context);
                tasks.put(appId, apkDownloader);
                new Thread(apkDownloader).start();
                Logger.error(TAG, "添加一个下载APP任务. APPID=" + appId);
            } else {
                Logger.info(TAG, "下载任务已经存在. APPID=" + appId);
            }
        }
    }

    public void removeTask(AppInfo appInfo) {
        if (appInfo == null) {
            Logger.warn(TAG, "AppInfo is null");
            return;
        }
        synchronized (lock) {
            // The return value of remove tells whether an entry existed, so removing an unknown
            // appId only logs.
            if (tasks.remove(appInfo.appId) != null) {
                Logger.error(TAG, "下载任务完成. APPID=" + appInfo.appId);
            } else {
                Logger.info(TAG, "下载任务不存在. APPID=" + appInfo.appId);
            }
        }
    }

}
