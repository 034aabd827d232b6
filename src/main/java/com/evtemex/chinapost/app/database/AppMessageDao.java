/*
 * Keeps the local app catalogue in T_APPINFO and the message store in T_MSG in step with lists
 * handed in by callers, and reads the catalogue back as AppInfo objects. Each public method
 * fetches the shared DatabaseHelper and opens its own database handle. In a finally block it
 * closes cursor, database and helper in that order, so no handle outlives a call. Writes run
 * inside one transaction per call, ended through endTransaction, while both loads share
 * readAppInfo to map a row onto AppInfo. Exceptions are printed and swallowed, so callers get an
 * empty or partial list, or an unchanged store, rather than an error.
 */
package com.evtemex.chinapost.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.MessageInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class AppMessageDao {

    private static final String TAG = AppMessageDao.class.getSimpleName();

    /**
     * Returns at most six home-screen apps, namely rows whose APP_TYPE is "0" and whose APP_ID is
     * not "10001", in APP_ORDER_INDEX order; an empty table gives an empty list, and a failure
     * gives whatever was read before it.
     */
    public static List loadHomeApps(final Context context) {
        Logger.error(TAG, "加载首页应用信息列表... ");
        final List<AppInfo> list = new ArrayList<AppInfo>();
        DatabaseHelper helper = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            helper = DatabaseHelper.getInstance(context);
            database = helper.getReadableDatabase();
            // The projection must hold every column readAppInfo reads, because getColumnIndex
            // returns -1 for an absent column and getString(-1) then throws.
            cursor = database.query(
                    "T_APPINFO",
                    new String[] { "APP_SECRET", "APP_ICON_NAME", "APP_ICON_URL", "APP_ID", "MAX_MPO_VERSION",
                            "APP_MAX_SDK_VERSION", "MIN_MPO_VERSION", "APP_MIN_SDK_VERSION", "APP_NAME",
                            "APP_NEEDLOGIN", "APP_PACKAGENAME", "APP_SCOPE", "APP_SIZE", "APP_TARGET_SDK_VERSION",
                            "APP_TITLE", "APP_TYPE", "APP_UPDATE_HINT", "APP_URL", "APP_VERSION_NAME", "APP_VERSION_NO", "APP_LAST_VERSION_NO" },
                    "APP_TYPE = ? and APP_ID <> ?", new String[] { "0", "10001" }, null, null, "APP_ORDER_INDEX asc");
            // The size test runs before moveToNext, so the cursor is not advanced past the sixth
            // row; with nine matching rows, rows one to six are returned and the loop stops as
            // soon as the list holds six.
            if (cursor != null && cursor.moveToFirst()) {
                // 首页最多显示6个应用
                do {
                    list.add(readAppInfo(cursor));
                } while (6 != list.size() && cursor.moveToNext());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // closeHelper also closes the shared singleton helper, and the next call opens a fresh
            // database through that same instance.
            closeCursor(cursor);
            closeDatabase(database);
            closeHelper(helper);
        }
        Logger.error(TAG, "首页应用信息列表加载完毕。");
        return list;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            Logger.error(TAG, "关闭数据库游标.");
            cursor.close();
        }
    }

    private static void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            Logger.error(TAG, "关闭数据库.");
            database.close();
        }
    }

    /** Ended in finally, so a failed write rolls back instead of leaving the transaction open. */
    private static void endTransaction(SQLiteDatabase database) {
        // The inTransaction guard lets this run from finally even when getWritableDatabase or
        // beginTransaction failed before any transaction began.
        if (database != null && database.inTransaction()) {
            database.endTransaction();
        }
    }

    private static void closeHelper(SQLiteOpenHelper helper) {
        if (helper != null) {
            Logger.error(TAG, "关闭数据库Helper.");
            helper.close();
        }
    }

    /**
     * Mirrors list into T_APPINFO keyed by appId: stored ids missing from list are deleted, stored
     * ids present get only APP_LAST_VERSION_NO refreshed, and ids not yet stored are inserted in
     * full. For stored {A, B} and a list [B, C], A is deleted, B's APP_LAST_VERSION_NO takes B's
     * new appVersionNo while its APP_VERSION_NO keeps the older value, and C is inserted with both
     * columns set to C's appVersionNo.
     */
    public static void saveAppList(final List list, final Context context) {
        Logger.error(TAG, "持久化应用信息列表... ");
        DatabaseHelper helper = null;
        SQLiteDatabase database = null;
        try {
            helper = DatabaseHelper.getInstance(context);
            final HashSet<String> localAppIds = new HashSet<String>();
            // 读取本地已保存的APP清单
            SQLiteDatabase readableDatabase = null;
            try {
                // Stored ids are read on a separate readable handle that is closed before the
                // writable one is opened; if this read fails the set stays empty or partial, and
                // the apps it lacks are then treated as new and inserted.
                readableDatabase = helper.getReadableDatabase();
                final Cursor cursor = readableDatabase.query("T_APPINFO", new String[] { "APP_ID" }, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final String appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                        localAppIds.add(appId);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(readableDatabase);
            }

            final HashSet<String> netAppIds = new HashSet<String>();
            // A null list throws here, inside the outer try, so nothing is written; each element
            // must be an AppInfo or the cast throws the same way.
            for (final Object listItem : list) {
                final AppInfo info = (AppInfo) listItem;
                netAppIds.add(info.appId);
            }

            try {
                database = helper.getWritableDatabase();
                // Deletes, updates and inserts share one transaction, so either all of them are
                // kept or, if any step throws before setTransactionSuccessful, none are.
                database.beginTransaction();
                final HashSet<String> commonAppIds = new HashSet<String>();
                // Splits the stored ids: those also in the list go into commonAppIds for the
                // update branch below, and the rest are deleted at once.
                for (final String appId : localAppIds) {
                    if (netAppIds.contains(appId)) {
                        commonAppIds.add(appId);
                    } else {
                        // 如果本地APP没有在网络APP中出现，则删除
                        final int deleteCount = database.delete("T_APPINFO", "APP_ID = ?", new String[] { appId });
                        Logger.error(TAG, "delete appId = " + appId + ", deleteCount = " + deleteCount);
                    }
                }

                for (int i = 0; i < list.size(); i++) {
                    final AppInfo info = (AppInfo) list.get(i);
                    // commonAppIds holds only ids already stored, so a new appId that appears
                    // twice in the list is inserted twice.
                    if (commonAppIds.contains(info.appId)) {
                        // 更新最新的版本号信息
                        final String[] whereArgs = { "" };
                        whereArgs[0] = info.appId;
                        final ContentValues values = new ContentValues();
                        // Only the latest version number is refreshed; every other stored column,
                        // including APP_VERSION_NO and APP_ORDER_INDEX, keeps its earlier value,
                        // which is how APP_LAST_VERSION_NO comes to differ from APP_VERSION_NO.
                        values.put("APP_LAST_VERSION_NO", info.appVersionNo);
                        database.update("T_APPINFO", values, "APP_ID = ?", whereArgs);
                    } else {
                        final ContentValues values = new ContentValues();
                        values.put("APP_ICON_NAME", info.appIconName);
                        values.put("APP_ICON_URL", info.appIconUrl);
                        values.put("APP_ID", info.appId);
                        values.put("MAX_MPO_VERSION", info.maxMPOVersion);
                        values.put("APP_MAX_SDK_VERSION", info.maxSdkVersion);
                        values.put("MIN_MPO_VERSION", info.minMPOVersion);
                        values.put("APP_MIN_SDK_VERSION", info.minSdkVersion);
                        values.put("APP_NAME", info.appName);
                        values.put("APP_NEEDLOGIN", info.needLogin);
                        values.put("APP_PACKAGENAME", info.packageName);
                        values.put("APP_SCOPE", info.appScope);
                        values.put("APP_SIZE", info.appSize);
                        values.put("APP_TARGET_SDK_VERSION", info.targetSdkVersion);
                        values.put("APP_TITLE", info.appTitle);
                        values.put("APP_TYPE", info.appType);
                        values.put("APP_UPDATE_HINT", info.appUpdateHint);
                        values.put("APP_SECRET", info.appSecret);
                        values.put("APP_URL", info.appUrl);
                        values.put("APP_VERSION_NAME", info.appVersionName);
                        values.put("APP_VERSION_NO", info.appVersionNo);
                        // A new row starts with APP_LAST_VERSION_NO equal to APP_VERSION_NO.
                        values.put("APP_LAST_VERSION_NO", info.appVersionNo);
                        values.put("APP_ORDER_INDEX", info.displayIndex);
                        database.insert("T_APPINFO", null, values);
                        Logger.error(TAG, "新添加一条记录[" + info.appId + "], name = " + info.appName + ", title = " + info.appTitle + ", package=" + info.packageName);
                    }
                }
                database.setTransactionSuccessful();
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                endTransaction(database);
                closeDatabase(database);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeHelper(helper);
        }
        Logger.error(TAG, "应用信息列表持久化完毕.");
    }

    /**
     * Maps the cursor's current row onto a new AppInfo; the cursor must already sit on a row and
     * its projection must include every column named here. APP_ORDER_INDEX is not read, so
     * displayIndex is not set here.
     */
    private static AppInfo readAppInfo(final Cursor cursor) {
        final AppInfo appInfo = new AppInfo();
        appInfo.appIconName = cursor.getString(cursor.getColumnIndex("APP_ICON_NAME"));
        appInfo.appIconUrl = cursor.getString(cursor.getColumnIndex("APP_ICON_URL"));
        appInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
        appInfo.maxMPOVersion = cursor.getString(cursor.getColumnIndex("MAX_MPO_VERSION"));
        appInfo.maxSdkVersion = cursor.getString(cursor.getColumnIndex("APP_MAX_SDK_VERSION"));
        appInfo.minMPOVersion = cursor.getString(cursor.getColumnIndex("MIN_MPO_VERSION"));
        appInfo.minSdkVersion = cursor.getString(cursor.getColumnIndex("APP_MIN_SDK_VERSION"));
        appInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
        appInfo.needLogin = cursor.getString(cursor.getColumnIndex("APP_NEEDLOGIN"));
        appInfo.packageName = cursor.getString(cursor.getColumnIndex("APP_PACKAGENAME"));
        appInfo.appScope = cursor.getString(cursor.getColumnIndex("APP_SCOPE"));
        appInfo.appSize = cursor.getString(cursor.getColumnIndex("APP_SIZE"));
        appInfo.targetSdkVersion = cursor.getString(cursor.getColumnIndex("APP_TARGET_SDK_VERSION"));
        appInfo.appTitle = cursor.getString(cursor.getColumnIndex("APP_TITLE"));
        appInfo.appType = cursor.getString(cursor.getColumnIndex("APP_TYPE"));
        appInfo.appUpdateHint = cursor.getString(cursor.getColumnIndex("APP_UPDATE_HINT"));
        appInfo.appUrl = cursor.getString(cursor.getColumnIndex("APP_URL"));
        appInfo.appVersionName = cursor.getString(cursor.getColumnIndex("APP_VERSION_NAME"));
        appInfo.appVersionNo = cursor.getString(cursor.getColumnIndex("APP_VERSION_NO"));
        appInfo.appLastVersionNo = cursor.getString(cursor.getColumnIndex("APP_LAST_VERSION_NO"));
        appInfo.appSecret = cursor.getString(cursor.getColumnIndex("APP_SECRET"));
        return appInfo;
    }

    /**
     * Same filter and order as loadHomeApps but without the six-row cap, so it returns every
     * matching app.
     */
    public static List loadAppList(final Context context) {
        Logger.error(TAG, "加载应用信息列表。。。");
        final List<AppInfo> list = new ArrayList<AppInfo>();
        SQLiteDatabase database = null;
        DatabaseHelper helper = null;
        Cursor cursor = null;
        try {
            helper = DatabaseHelper.getInstance(context);
            database = helper.getReadableDatabase();
            cursor = database.query(
                    "T_APPINFO",
                    new String[] { "APP_SECRET", "APP_ICON_NAME", "APP_ICON_URL", "APP_ID", "MAX_MPO_VERSION",
                            "APP_MAX_SDK_VERSION", "MIN_MPO_VERSION", "APP_MIN_SDK_VERSION", "APP_NAME",
                            "APP_NEEDLOGIN", "APP_PACKAGENAME", "APP_SCOPE", "APP_SIZE", "APP_TARGET_SDK_VERSION",
                            "APP_TITLE", "APP_TYPE", "APP_UPDATE_HINT", "APP_URL", "APP_VERSION_NAME", "APP_VERSION_NO", "APP_LAST_VERSION_NO" },
                    "APP_TYPE = ? and APP_ID <> ?", new String[] { "0", "10001" }, null, null, "APP_ORDER_INDEX asc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(readAppInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase(database);
            closeHelper(helper);
        }
        Logger.error(TAG, "加载应用信息列表完毕");
        return list;
    }

    /**
     * Stores each message as a fresh T_MSG row, replacing any row with the same msgId by deleting
     * it first, since the table has no key to enforce uniqueness. If the list holds msgId M twice,
     * the second pass deletes the row the first pass just inserted, so only the later entry
     * remains.
     */
    public static void saveMessageList(final List list, final Context context) {
        Logger.error(TAG, "持久化消息列表... ");
        SQLiteDatabase database = null;
        DatabaseHelper helper = null;
        try {
            helper = DatabaseHelper.getInstance(context);
            database = helper.getWritableDatabase();
            database.beginTransaction();
            // Computed once before the loop, so every message saved in one call gets the same
            // MSG_LOGTIME string.
            final CharSequence nowformat = DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime());
            for (int i = 0; i < list.size(); i++) {
                final MessageInfo messageBean = (MessageInfo) list.get(i);
                final int deleteCount = database.delete("T_MSG", "MSG_ID = ?", new String[] { messageBean.msgId });
                Logger.error(TAG, "delete where msgid = " + messageBean.msgId + ", del result = " + deleteCount);
                final ContentValues values = new ContentValues();
                values.put("MSG_ID", messageBean.msgId);
                values.put("MSG_TYPE", messageBean.msgType);
                values.put("MSG_SUBTYPE", messageBean.subMsgType);
                values.put("MSG_APPNAME", messageBean.appName);
                values.put("MSG_CONTENT", messageBean.content);
                // Field and column names differ here and below: extra goes to MSG_DEST, fromUser
                // to MSG_FROM_NAME and flag to MSG_READ_FLAG.
                values.put("MSG_DEST", messageBean.extra);
                values.put("MSG_STATUS", messageBean.status);
                values.put("MSG_CTIME", messageBean.createTime);
                values.put("MSG_LOGTIME", nowformat.toString());
                values.put("MSG_TITLE", messageBean.title);
                values.put("MSG_INVALIDTIME", messageBean.invalidTime);
                values.put("MSG_FROM_UID", messageBean.fromUid);
                values.put("MSG_FROM_NAME", messageBean.fromUser);
                values.put("MSG_READ_FLAG", messageBean.flag);
                database.insert("T_MSG", null, values);
                Logger.error(TAG, "持久化一个消息, msgId ============ " + messageBean.msgId + ", validate=" + messageBean.invalidTime);
            }
            database.setTransactionSuccessful();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(database);
            closeDatabase(database);
            closeHelper(helper);
        }
        Logger.error(TAG, "消息列表持久化完毕。");

    }
}
