/*
 * Owns the single SQLiteOpenHelper that the DAO code shares, naming the database file after the
 * app's package and declaring schema version 102. On first open, onCreate creates eight tables,
 * none with a primary key or constraint, so row uniqueness depends on the callers. When the stored
 * version is older, onUpgrade drops all eight tables and calls onCreate again, so an upgrade
 * discards stored rows instead of migrating them.
 */
package com.evtemex.chinapost.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private DatabaseHelper(final String databaseName, final Context context) {
        // 102 is the schema version SQLiteOpenHelper compares with the one stored in the file;
        // raising it makes the next open run onUpgrade. The null factory selects the default
        // cursor factory.
        super(context, databaseName, null, 102);
    }

    private static DatabaseHelper instance;

    /**
     * Lazily builds the single instance on the first call; later calls ignore their context and
     * return the same object. For a package named a.b the file is named a.b_CPMAS_DATABASE.
     */
    public static DatabaseHelper getInstance(final Context context) {
        if (DatabaseHelper.instance == null) {
            String databaseName = context.getPackageName();
            databaseName += "_" + "CPMAS" + "_DATABASE";
            DatabaseHelper.instance = new DatabaseHelper(databaseName, context);
        }
        return DatabaseHelper.instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table T_COUNTRY(COUNTRY_CODE TEXT, COUNTRY_NAME TEXT, COUNTRY_ENGLISH_NAME TEXT, REMARK TEXT);");
        sqLiteDatabase.execSQL("create table T_PROVINCE(PROVINCE_CODE TEXT, PROVINCE_NAME TEXT, PROVINCE_ENAME TEXT, REMARK TEXT);");
        sqLiteDatabase.execSQL("create table T_CITY(CITY_CODE TEXT, PROVINCE_CODE TEXT, POSTCODE TEXT, CITY_NAME TEXT, CITY_ENAME TEXT, REMARK TEXT);");
        sqLiteDatabase.execSQL("create table T_DISTRICT(DISTRICT_CODE TEXT, CITY_CODE TEXT, POSTCODE TEXT, DISTRICT_NAME TEXT, DISTRICT_ENAME TEXT, REMARK TEXT);");
        // Every column is TEXT, including APP_ORDER_INDEX, so the DAO's ordering on it compares
        // strings: "10" sorts before "9".
        sqLiteDatabase.execSQL("create table T_APPINFO(APP_ICON_NAME TEXT, APP_ICON_URL TEXT, APP_ID TEXT, MAX_MPO_VERSION TEXT, APP_MAX_SDK_VERSION TEXT, MIN_MPO_VERSION TEXT, APP_MIN_SDK_VERSION TEXT, APP_NAME TEXT, APP_NEEDLOGIN TEXT, APP_PACKAGENAME TEXT, APP_SCOPE TEXT, APP_SIZE TEXT, APP_TARGET_SDK_VERSION TEXT, APP_TITLE TEXT, APP_TYPE TEXT, APP_UPDATE_HINT TEXT, APP_URL TEXT, APP_VERSION_NAME TEXT, APP_VERSION_NO TEXT, APP_LAST_VERSION_NO TEXT, APP_SECRET TEXT, APP_ORDER_INDEX TEXT);");
        sqLiteDatabase.execSQL("create table T_MSG(MSG_CTIME TEXT, MSG_LOGTIME TEXT, MSG_ID TEXT, MSG_TYPE TEXT, MSG_SUBTYPE TEXT, MSG_APPNAME TEXT, MSG_CONTENT TEXT, MSG_DEST TEXT, MSG_STATUS TEXT, MSG_TITLE TEXT, MSG_INVALIDTIME TEXT, MSG_FROM_UID TEXT, MSG_FROM_NAME TEXT,MSG_READ_FLAG INTEGER);");
        sqLiteDatabase.execSQL("create table T_CATEGORY_INFO(IND_C TEXT, IND_N TEXT, IND_PC TEXT, IND_Order TEXT);");
        sqLiteDatabase.execSQL("create table T_SEARCH_HISTORY_INFO(SEARCH_TIME TEXT, SEARCH_TEXT TEXT);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS T_COUNTRY");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS T_PROVINCE");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS T_CITY");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS T_DISTRICT");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS T_APPINFO");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS T_MSG");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS T_CATEGORY_INFO");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS T_SEARCH_HISTORY_INFO");
        // onCreate reruns on the now-empty schema, so an upgraded file ends up with the same
        // tables a fresh install gets.
        this.onCreate(sqLiteDatabase);
    }
}
