/*
 * Runs CoreService's jobs end to end against the stub server: app downloads through
 * DownloadManager, the location lookup and its use in pull requests, the self-update check and the
 * boot broadcast. Tests start the service with Robolectric and poll with waitFor, because the work
 * finishes off the test thread. setStatic is also used by other test classes to reset singletons.
 */
package com.evtemex.chinapost.app.services;

import static host.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import backend.StubServer;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.CPApp;
import com.evtemex.chinapost.app.LogConfig;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.broadcasts.PhoneStateReceiver;
import com.evtemex.chinapost.app.download.DownloadManager;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.Location;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.ui.MoreUI;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Downloads need mounted storage; the second half of missingApkOrNoStorage unmounts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One process holds one DownloadManager; each test here has a new application.
        setStatic(DownloadManager.class, "instance", null);
        // The download base; app() builds each appUrl under the same prefix.
        PreferenceStore.putString("CONF_URL_WEB_APP_DOWNLOAD_BASEURL", "https://appstore.example:9710/apps/", context);
        while (shadowOf(context).getNextStartedService() != null) {
            // CPApp's own start of CoreService
        }
    }

    @After
    public void tearDown() throws Exception {
        // Clears the location the stub reports and the log level, both of which would otherwise
        // outlive a test.
        System.clearProperty("stub.location");
        setStatic(Logger.class, "level", LogConfig.level);
    }

    @Test
    public void appDownloadSavesTheApkNotifiesTheServerAndStartsTheInstaller() throws Exception {
        // The stub counts download notices; the test checks that the count rises by exactly one.
        int notices = StubServer.downloadNoticeCount();
        // startDownload queues a CoreService start, which startCoreService then runs.
        AppHelper.startDownload(app("10002", "EMS快递", "ems-2.1.0.apk"), context);
        startCoreService(shadowOf(context).getNextStartedService());

        // The installer starts when the download ends, so the test waits for it.
        Intent install = waitForStartedActivity();
        // The apk lands in Download/ under the file name at the end of appUrl.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/ems-2.1.0.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/apps/10002/ems-2.1.0.apk")),
                Files.readAllBytes(apk.toPath()));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size()); // the progress one is gone
        assertEquals("“EMS快递”下载结束", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
        // The notice to the server is polled separately, as it may arrive later.
        waitFor(() -> StubServer.downloadNoticeCount() == notices + 1);
    }

    @Test
    public void missingApkOrNoStorageInstallsNothingAndDropsTheTask() throws Exception {
        int notices = StubServer.downloadNoticeCount();
        AppInfo missing = app("10003", "邮储银行", "psbc-9.9.9.apk");
        // Here addTask is called directly, bypassing startDownload, and appDlUrl is given the same
        // URL as appUrl.
        missing.appDlUrl = missing.appUrl;
        DownloadManager.getInstance(context).addTask(missing);
        // A task leaves the map when it ends, so its absence marks the end of the failed download.
        waitFor(() -> !tasks().containsKey("10003"));
        // A file missing on the stub leaves no partial apk behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/psbc-9.9.9.apk").exists());

        // With storage unmounted the second task should also end without a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AppInfo noStorage = app("10004", "邮乐网", "ule-1.6.0.apk");
        noStorage.appDlUrl = noStorage.appUrl;
        DownloadManager.getInstance(context).addTask(noStorage);
        waitFor(() -> !tasks().containsKey("10004"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/ule-1.6.0.apk").exists());

        // Flushes main-looper work so that a late install start or notification would be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(context).getNextStartedActivity());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Failed downloads send no notice.
        assertEquals(notices, StubServer.downloadNoticeCount());
    }

    @Test
    public void locationIsConvertedStoredAndUsedByTheMessageRequests() throws Exception {
        // The stub location source reads this property as longitude, latitude, two place names and
        // a code.
        System.setProperty("stub.location", "116.40,39.90,北京市,北京市,131");
        CPApp.startLocationService(context);
        startCoreService(shadowOf(context).getNextStartedService());
        // The stored location appears asynchronously once the conversion is done.
        waitFor(() -> PreferenceStore.getLocationLastInfo(context) != null);

        // The stored value is JSON that Location.fromJson reads back; the coordinates pass through
        // unchanged.
        Location location = Location.fromJson(PreferenceStore.getLocationLastInfo(context));
        assertEquals("110000", location.provinceCode);
        assertEquals("110100", location.cityCode);
        assertEquals("北京市", location.cityName);
        assertEquals(116.40, location.longitude, 1e-9);
        assertEquals(39.90, location.latitude, 1e-9);
        // Builds a pull request while the stored location is in effect; its TableData gains
        // entries for the province and the city.
        JSONObject pull = new JSONObject(RequestBuilder.buildPullBatchMsgWithCache(null, "0", context, new ArrayList<>()).request);
        assertEquals(9, pull.getJSONArray("TableData").length()); // nationwide, province and city
        // The last entry carries the city code.
        assertEquals("110100", pull.getJSONArray("TableData").getJSONObject(8).getString("PosCode"));
    }

    @Test
    public void noFixOrUnknownCityStoresNothing() throws Exception {
        // Verbose logging lets the LocationHelper messages reach ShadowLog.
        setStatic(Logger.class, "level", Log.VERBOSE);
        CPApp.startLocationService(context);
        startCoreService(shadowOf(context).getNextStartedService());
        // Without the property there is no fix, and the location-failed message is logged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("LocationHelper").stream().anyMatch(l -> l.msg.equals("定位失败。")));

        // A fix at 0,0 with empty names: the city lookup fails and logs that no administrative
        // division was found.
        System.setProperty("stub.location", "0,0,,,999");
        startCoreService(new Intent(context, CoreService.class).setAction("ACTION_LOCATION"));
        waitFor(() -> ShadowLog.getLogsForTag("LocationHelper").stream()
                .anyMatch(l -> l.msg.equals("未找到该城市对应的行政区划")));
        // Neither failure stores a location.
        assertNull(PreferenceStore.getLocationLastInfo(context));
    }

    @Test
    public void versionCheckStoresANewerVersionAndMoreShowsTheBadge() throws Exception {
        AppInfo self = app("10001", "邮政应用商店", "cpmas-1.0.0.apk");
        self.appVersionNo = "100";
        AppHelper.saveAppInfo(self, context);
        // The stub's own 10001 entry is kept so that finally can restore it for other tests.
        JSONObject entry = new JSONObject(StubServer.removeApp("10001"));
        try {
            // A copy of the entry with VersionNo "101" makes the server report a newer version.
            StubServer.putApp(new JSONObject(entry.toString()).put("VersionNo", "101").toString());
            startCoreService(new Intent(context, CoreService.class).setAction("ACTION_QUERY_APPVERSION"));
            // The check stores the newer number as appLastVersionNo.
            waitFor(() -> "101".equals(AppHelper.getAppInfo(context).appLastVersionNo));
        } finally {
            StubServer.putApp(entry.toString());
        }
        // The installed version stays at 100.
        assertEquals("100", AppHelper.getAppInfo(context).appVersionNo);
        MoreUI more = Robolectric.buildActivity(MoreUI.class).setup().get();
        // More shows its update badge because the last known version is newer than the installed
        // one.
        assertEquals(View.VISIBLE, more.findViewById(R.id.modules_morenav_update_icon_itemnew).getVisibility());

        // Only "00" replies with one entry whose VersionNo is a positive integer are stored.
        VersionCheckTask task = new VersionCheckTask(Robolectric.buildService(CoreService.class).create().get());
        // Each reply breaks one rule: a zero version, a version that is not a number, and a result
        // other than "00".
        for (String[] reply : new String[][] { { "00", "0" }, { "00", "x1" }, { "01", "105" } }) {
            ApiResponse response = new ApiResponse();
            response.result = reply[0];
            response.response = "{\"TableData\":[{\"AppID\":\"10001\",\"VersionNo\":\"" + reply[1] + "\"}]}";
            task.handleVersionResponse(response);
        }
        // A null response is ignored as well.
        task.handleVersionResponse(null);
        // Still the 101 stored earlier.
        assertEquals("101", AppHelper.getAppInfo(context).appLastVersionNo);
    }

    @Test
    public void bootStartsCoreServiceOtherBroadcastsDoNothing() {
        // PhoneStateReceiver starts nothing for a connectivity change or a mounted volume.
        PhoneStateReceiver receiver = new PhoneStateReceiver();
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.onReceive(context, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        assertNull(shadowOf(context).getNextStartedService());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // to the manifest's receiver
        // Idling the main looper delivers the boot broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        // Creating the started CoreService is enough for it to start PushService with
        // ACTION_GETMSG.
        Robolectric.buildService(CoreService.class, started).create();
        Intent pull = shadowOf(context).getNextStartedService();
        assertEquals(PushService.class.getName(), pull.getComponent().getClassName());
        assertEquals("ACTION_GETMSG", pull.getAction());
    }

    /**
     * A type "0" app at version "1" whose appUrl is the test base plus id and apk name; e.g.
     * "10002" and "ems-2.1.0.apk" give ".../apps/10002/ems-2.1.0.apk".
     */
    private static AppInfo app(String id, String name, String apk) {
        AppInfo app = new AppInfo();
        app.appId = id;
        app.appName = name;
        app.appType = "0";
        app.appVersionNo = "1";
        app.appUrl = "https://appstore.example:9710/apps/" + id + "/" + apk;
        return app;
    }

    /**
     * Fails unless the intent targets CoreService, then creates the service and delivers the
     * intent as start command 1.
     */
    private void startCoreService(Intent intent) {
        assertEquals(CoreService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The one-element array carries the intent out of the lambda, which cannot assign a local
     * variable.
     */
    private Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(context).getNextStartedActivity()) != null);
        return started[0];
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> tasks() {
        try {
            Field field = DownloadManager.class.getDeclaredField("tasks");
            field.setAccessible(true);
            return (Map<String, ?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets a static field by name, private or not; the tests use it to reset singletons and log
     * levels between tests.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
