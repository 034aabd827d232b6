/*
 * Runs the whole app through Host from SplashUI to the home screen, then taps through to AppListUI
 * and checks its list of stored apps. setUp gives each test an empty database and a running
 * StubServer, so every run builds the same catalogue. openList settles with
 * HomeScreenTest.settleUntil until every row has an icon path, because icons are fetched into the
 * cache in the background. The tests then tap rows to check the install confirmation, the download
 * request to CoreService, the direct launch of an installed app and the offline toast.
 */
package com.evtemex.chinapost.app.ui;

import static com.evtemex.chinapost.app.database.AppMessageDaoTest.freshDatabase;
import static com.evtemex.chinapost.app.ui.HomeScreenTest.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.StubServer;
import host.Host;

import com.evtemex.chinapost.app.StoragePaths;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.services.CoreService;
import com.evtemex.chinapost.app.ui.adapter.AppListItem;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListUITest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        freshDatabase();
        StubServer.start();
    }

    /** Launches the app, taps "show more" on the home screen and returns the list screen. */
    private AppListUI openList() {
        host.launch(SplashUI.class);
        // The splash screen moves on to MainActivity by itself; the test only settles until
        // MainActivity is in front.
        settleUntil(host, "home screen", () -> host.top() instanceof MainActivity);
        host.top().findViewById(R.id.home_apps_show_more).performClick();
        // Counts as done only when AppListUI is in front, has at least one row, and every row has
        // an iconPath. An empty list never counts as done.
        settleUntil(host, "list screen", () -> {
            if (!(host.top() instanceof AppListUI)) {
                return false;
            }
            ListView list = host.top().findViewById(R.id.applist_ui_listview);
            boolean done = list.getCount() > 0;
            for (int i = 0; i < list.getCount(); i++) {
                done &= ((AppListItem) list.getItemAtPosition(i)).iconPath != null;
            }
            return done;
        });
        return (AppListUI) host.top();
    }

    /** Host.settle() until the condition holds (30 s at most), then once more for the work still running. */

    private static int position(ListView list, String appId) {
        // Finds the row by appId, so the taps do not depend on the sort order. Fails the test if
        // the app is not listed.
        for (int i = 0; i < list.getCount(); i++) {
            if (appId.equals(((AppListItem) list.getItemAtPosition(i)).app.appId)) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + appId);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // Requires that a toast has already been shown; the text is read from the custom layout's
        // message view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message)).getText().toString();
    }

    @Test
    public void listShowsEveryStoredAppByNameWithItsIconAndATapInstallsAfterConfirm() {
        AppListUI screen = openList();
        ListView list = screen.findViewById(R.id.applist_ui_listview);
        List<String> names = new ArrayList<>();
        File cache = new File(Environment.getExternalStorageDirectory(), StoragePaths.CACHE_DIR);
        // Each icon must sit directly in the external cache directory and be shown as a bitmap.
        for (int i = 0; i < list.getCount(); i++) {
            AppListItem item = (AppListItem) list.getItemAtPosition(i);
            names.add(item.app.appName);
            assertEquals(cache, new File(item.iconPath).getParentFile());
            ImageView logo = list.getAdapter().getView(i, null, list).findViewById(R.id.applist_ui_listitem_logo_imageview);
            assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        }
        // 10002-10009 (10001 and AppType "1" left out), in the Chinese collation order of AppName
        assertEquals(Arrays.asList("EMS快递", "包裹查询", "报刊订阅", "便民缴费", "邮储银行", "邮乐网", "邮政理财", "中国集邮"), names);

        // The view is null and the id is 0, so the list's listener must work from the position
        // alone.
        list.performItemClick(null, position(list, "10006"), 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An app that is not installed is only downloaded after this confirmation, which names the
        // app.
        assertEquals("是否下载并安装“中国集邮”？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming starts CoreService with the download action and the app's AppInfo, then
        // toasts that the download runs in the background.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_SERVICE_APP_DOWNLOAD", service.getAction());
        AppInfo download = (AppInfo) service.getSerializableExtra("TASK_PARAMS_APPINFO");
        assertEquals("https://appstore.example:9710/apps/10006/stamp-1.0.3.apk", download.appDlUrl);
        assertEquals(screen.getString(R.string.update_tip_backgroup_loading), toast());
    }

    @Test
    public void installedAppIsLaunchedWithoutDialogAndAnOfflineConfirmOnlyToasts() {
        AppListUI screen = openList();
        ListView list = screen.findViewById(R.id.applist_ui_listview);
        // The package gets an activity answering MAIN/LAUNCHER in the shadow package manager, so a
        // launch Intent for it resolves to main.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ule.shop";
        info.versionCode = 1; // older than the catalogue's: the list launches it all the same
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.ule.shop", "com.ule.shop.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        list.performItemClick(null, position(list, "10004"), 0);
        idle();
        // The installed app is started directly and no dialog was shown.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the confirmation dialog still appears, but confirming only toasts and starts no
        // service.
        shadowOf(network).setActiveNetworkInfo(null);
        list.performItemClick(null, position(list, "10009"), 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(screen.getString(R.string.common_network_notfound), toast());
    }
}
