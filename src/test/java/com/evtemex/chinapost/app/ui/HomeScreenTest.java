/*
 * Runs the whole app through Host, from SplashUI to MainActivity, against StubServer and an empty
 * database, and checks the home screen. It covers the app grid, the banner pager with its page
 * dots, the promotion rows and the buttons that open other screens. launch, homeInBeijing and
 * settledHome settle until loaded reports the grid's icons and, when online, the banners and
 * promotions. Tests that change the server's catalogue with removeApp and putApp restore it in a
 * finally block, so later tests see the original. Installs are made in the shadow package manager,
 * and started services and activities are read back from the shadow application.
 */
package com.evtemex.chinapost.app.ui;

import static com.evtemex.chinapost.app.database.AppMessageDaoTest.freshDatabase;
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.StubServer;
import host.Host;

import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.StoragePaths;
import com.evtemex.chinapost.app.database.AppMessageDao;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.FiveStrings;
import com.evtemex.chinapost.app.model.Location;
import com.evtemex.chinapost.app.model.MessageInfo;
import com.evtemex.chinapost.app.services.CoreService;
import com.evtemex.chinapost.app.ui.adapter.HomeAppItem;
import com.evtemex.chinapost.app.ui.adapter.HomeBanner;
import com.evtemex.chinapost.app.ui.adapter.HomeBannerAdapter;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        freshDatabase();
        StubServer.start();
    }

    /** Launches the app (first-run init against the stand-in) and returns the loaded home screen. */
    private MainActivity launch() {
        // SplashUI runs first-run setup before the home screen appears.
        host.launch(SplashUI.class);
        return settledHome(true);
    }

    /** Stores a Beijing location, as LocationHelper does, and opens the home screen again. */
    private MainActivity homeInBeijing() {
        // The location is stored before MainActivity is launched again, so its banner and
        // promotion requests carry the province and city codes.
        Location l = new Location();
        l.provinceCode = "110000";
        l.cityCode = "110100";
        PreferenceStore.setLocationLastInfo(Location.toJson(l), app);
        host.launch(MainActivity.class);
        return settledHome(true);
    }

    /** Runs the app until the home screen in front shows its icons and, online, its banners and promotions. */
    private MainActivity settledHome(boolean online) {
        settleUntil(host, "home screen loaded", () -> loaded(host.top(), online));
        return (MainActivity) host.top();
    }

    /** Host.settle() until the condition holds (30 s at most), then once more for the work still running. */
    static void settleUntil(Host host, String what, BooleanSupplier done) {
        // The deadline is checked before each settle, so a condition that never holds fails with
        // what as the message after about 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            host.settle();
        }
        host.settle();
    }

    /**
     * Not loaded until MainActivity is in front, the grid has items and each item has an iconPath;
     * an empty grid never counts. Online, every banner also needs its app and imagePath, and the
     * promotions row must be visible.
     */
    private static boolean loaded(android.app.Activity top, boolean online) {
        if (!(top instanceof MainActivity)) {
            return false;
        }
        GridView grid = top.findViewById(R.id.home_apps_gridview);
        boolean done = grid.getCount() > 0;
        for (int i = 0; i < grid.getCount(); i++) {
            done &= ((HomeAppItem) grid.getItemAtPosition(i)).iconPath != null;
        }
        if (online) {
            ViewPager pager = top.findViewById(R.id.home_banner_viewpager);
            for (HomeBanner banner : ((HomeBannerAdapter) pager.getAdapter()).banners) {
                done &= banner.app != null && banner.imagePath != null;
            }
            done &= top.findViewById(R.id.home_actions_row).getVisibility() == View.VISIBLE;
        }
        return done;
    }

    /**
     * Requires that a toast has already been shown.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the package with the given versionCode plus a Main activity answering
     * MAIN/LAUNCHER, so the home screen can detect the app and start it.
     */
    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Finds the cell by appId, so the tests do not depend on the grid's sort order.
     */
    private static int position(GridView grid, String appId) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (appId.equals(((HomeAppItem) grid.getItemAtPosition(i)).app.appId)) {
                return i;
            }
        }
        throw new AssertionError("not in grid: " + appId);
    }

    /** The download CoreService was asked for, or null. */
    private AppInfo downloadRequested() {
        // Consumes the next started service Intent. When there is one, it must be CoreService's
        // download action.
        Intent service = shadowOf(app).getNextStartedService();
        if (service == null) {
            return null;
        }
        assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_SERVICE_APP_DOWNLOAD", service.getAction());
        return (AppInfo) service.getSerializableExtra("TASK_PARAMS_APPINFO");
    }

    private static List<String> ids(List apps) {
        List<String> ids = new ArrayList<>();
        for (Object o : apps) {
            ids.add(((AppInfo) o).appId);
        }
        return ids;
    }

    /**
     * The file must sit directly in the external cache directory and be non-empty, showing that it
     * was downloaded.
     */
    private static void assertInCache(String path) {
        File cache = new File(Environment.getExternalStorageDirectory(), StoragePaths.CACHE_DIR);
        assertEquals(cache, new File(path).getParentFile());
        assertTrue(new File(path).length() > 0);
    }

    private static int dotRes(LinearLayout dots, int i) {
        // The resource the dot's drawable was created from tells a selected dot from a normal one.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridShowsSixStoredAppsByTitleWithIconsThenStoresTheRefreshedList() {
        MainActivity home = launch();
        GridView grid = home.findViewById(R.id.home_apps_gridview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            HomeAppItem item = (HomeAppItem) grid.getItemAtPosition(i);
            titles.add(item.app.appTitle);
            assertInCache(item.iconPath);
            View row = grid.getAdapter().getView(i, null, grid);
            ImageView logo = row.findViewById(R.id.home_app_item_logo);
            assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        }
        // first six of DefaultIndex (10002-10007), 10001 and AppType "1" left out, sorted by AppTitle
        assertEquals(Arrays.asList("EMS", "NEWSPAPER", "PARCEL", "PSBC", "STAMP", "ULE"), titles);

        // removeApp returns the app's JSON so finally can put it back. The reopened home screen
        // first shows the stored list, which still holds 10003. settleUntil then waits until the
        // refresh from the server has replaced the stored list.
        String psbc = StubServer.removeApp("10003");
        try {
            host.launch(MainActivity.class);
            MainActivity again = settledHome(true);
            GridView grid2 = again.findViewById(R.id.home_apps_gridview);
            position(grid2, "10003"); // shown from the database at once
            settleUntil(host, "refreshed list stored", () -> !ids(AppMessageDao.loadAppList(app)).contains("10003"));
            // CONF_APPINFO's version equals the installed versionCode: no upgrade prompt after the refresh
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            StubServer.putApp(psbc);
        }
    }

    @Test
    public void anAppWithoutATitleComesLastInTheGrid() {
        String ule = StubServer.removeApp("10004");
        try {
            // With an empty AppTitle, the app must come after every titled one, not first as a
            // plain string comparison would place it.
            StubServer.putApp(ule.replaceFirst("\"AppTitle\": ?\"ULE\"", "\"AppTitle\":\"\""));
            GridView grid = launch().findViewById(R.id.home_apps_gridview);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < grid.getCount(); i++) {
                titles.add(((HomeAppItem) grid.getItemAtPosition(i)).app.appTitle);
            }
            assertEquals(Arrays.asList("EMS", "NEWSPAPER", "PARCEL", "PSBC", "STAMP", ""), titles);
        } finally {
            StubServer.putApp(ule);
        }
    }

    @Test
    public void bannersOfTheStoredLocationShowTheirPicturesWithDotsScrollEveryFiveSecondsAndOpenTheirLink() {
        // The first launch does the first-run setup; the home screen is then reopened with a
        // Beijing location stored.
        launch();
        MainActivity home = homeInBeijing();
        ViewPager pager = home.findViewById(R.id.home_banner_viewpager);
        HomeBannerAdapter adapter = (HomeBannerAdapter) pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (HomeBanner banner : adapter.banners) {
            titles.add(banner.app.title);
            assertInCache(banner.imagePath);
        }
        // nationwide (newest first), then the province's
        assertEquals(Arrays.asList("EMS寄递优惠", "邮政应用商店上线", "北京邮政服务"), titles);
        LinearLayout dots = home.findViewById(R.id.home_banner_page_dotlayout);
        assertEquals(View.VISIBLE, dots.getVisibility());
        // One dot per banner.
        assertEquals(3, dots.getChildCount());

        // Each 5-second idle moves the pager one page, and the dot of the current page is the
        // selected one. The index wraps: starting at 2, the next page is (2 + 1) % 3 = 0. Three
        // steps return the pager to where it started.
        int current = pager.getCurrentItem();
        for (int step = 0; step < 3; step++) {
            assertEquals(R.drawable.pager_dot_selected, dotRes(dots, current));
            assertEquals(R.drawable.pager_dot_normal, dotRes(dots, (current + 1) % 3));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals((current + 1) % 3, pager.getCurrentItem()); // moves on and wraps
            current = pager.getCurrentItem();
        }

        // instantiateItem hands back the page's fragment. Its view shows the cached picture
        // stretched with FIT_XY and, on click, opens WebUI. links follows the banner order
        // asserted above, so links[current] is that page's target.
        Fragment page = (Fragment) adapter.instantiateItem(pager, current);
        ImageView picture = page.getView().findViewById(R.id.home_banner_view_fragment_imageview);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(ImageView.ScaleType.FIT_XY, picture.getScaleType());
        page.getView().performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebUI.class.getName(), web.getComponent().getClassName());
        String[] links = { "banner-ems.html", "banner-welcome.html", "banner-beijing.html" };
        assertEquals("https://appstore.example:9710/web/" + links[current], web.getStringExtra("ARG_URL"));
    }

    @Test
    public void bannerResultsKeepThePlaceholderWhenEmptyAndShowNoDotsForOnePage() throws Exception {
        MainActivity home = launch();
        ViewPager pager = home.findViewById(R.id.home_banner_viewpager);
        HomeBannerAdapter adapter = (HomeBannerAdapter) pager.getAdapter();
        LinearLayout dots = home.findViewById(R.id.home_banner_page_dotlayout);
        assertEquals(2, adapter.banners.size()); // no location: the two nationwide banners
        assertEquals(View.VISIBLE, dots.getVisibility());

        // Null and empty results are both ignored, so the two banners already shown stay.
        home.onBannersLoaded(null);
        home.onBannersLoaded(new ArrayList<MessageInfo>());
        assertEquals(2, adapter.getCount());

        MessageInfo one = new MessageInfo();
        one.content = new JSONObject().put("MsgType", "IMAGE")
                .put("PicUrl", "https://appstore.example:9710/img/banner-ems.png")
                .put("EventUrl", "https://appstore.example:9710/web/banner-ems.html").toString();
        // A single banner replaces the list. With one page the dots are hidden, and 5 seconds of
        // idle leave the pager on page 0.
        home.onBannersLoaded(Arrays.asList(one));
        idle();
        assertEquals(1, adapter.getCount());
        assertEquals(View.GONE, dots.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void promotionsShowUpToThreeRowsAndTheButtonsOpenTheirScreens() {
        // Without a city only the nationwide promotions exist, so the second row is shown and the
        // third hidden.
        MainActivity withoutCity = launch();
        assertEquals(View.VISIBLE, withoutCity.findViewById(R.id.home_actions_action2_row).getVisibility());
        assertEquals(View.GONE, withoutCity.findViewById(R.id.home_actions_action3_row).getVisibility());

        MainActivity home = homeInBeijing();
        int[] rows = { R.id.home_actions_action1, R.id.home_actions_action2, R.id.home_actions_action3 };
        List<String> shown = new ArrayList<>();
        for (int row : rows) {
            shown.add(((TextView) home.findViewById(row)).getText().toString());
        }
        // the city's two, then the first nationwide one (four are sent)
        assertEquals(Arrays.asList("北京地区EMS寄件八折", "北京邮政开放日", "生肖邮票预订开始"), shown);

        // The first row opens ActionDetailUI with the promotion serialized under ARG_ACTION_INFO;
        // the second opens its page in WebUI.
        home.findViewById(R.id.home_actions_action1).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ActionDetailUI.class.getName(), detail.getComponent().getClassName());
        assertEquals("北京地区EMS寄件八折", ((FiveStrings) detail.getSerializableExtra("ARG_ACTION_INFO")).title);
        home.findViewById(R.id.home_actions_action2).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebUI.class.getName(), web.getComponent().getClassName());
        assertEquals("https://appstore.example:9710/web/action-beijing.html", web.getStringExtra("ARG_URL"));

        // The two arrays pair by index: each button must open the screen at the same position.
        int[] buttons = { R.id.home_actions_more, R.id.home_nav_setup_root, R.id.home_apps_show_more };
        Class<?>[] screens = { ActionsListUI.class, MoreUI.class, AppListUI.class };
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tappingAGridAppDownloadsUpgradesOrLaunchesIt() {
        MainActivity home = launch();
        GridView grid = home.findViewById(R.id.home_apps_gridview);

        // An app that is not installed is requested for download at once, with no dialog, followed
        // by the background-download toast.
        grid.performItemClick(null, position(grid, "10002"), 0); // not installed
        AppInfo download = downloadRequested();
        assertEquals("10002", download.appId);
        assertEquals("https://appstore.example:9710/apps/10002/ems-2.1.0.apk", download.appDlUrl);
        assertEquals(home.getString(R.string.update_tip_backgroup_loading), toast());

        install("com.chinapost.ems", 11); // catalogue has 12
        install("com.psbc.mobilebank", 30); // catalogue has 30
        // An installed versionCode below the catalogue's shows the row's state marker; an equal
        // version hides it.
        View emsRow = grid.getAdapter().getView(position(grid, "10002"), null, grid);
        assertEquals(View.VISIBLE, emsRow.findViewById(R.id.home_app_item_state).getVisibility());
        View psbcRow = grid.getAdapter().getView(position(grid, "10003"), null, grid);
        assertEquals(View.GONE, psbcRow.findViewById(R.id.home_app_item_state).getVisibility());

        // An outdated app asks first: nothing is requested until the positive button is pressed,
        // and then the same app is downloaded.
        grid.performItemClick(null, position(grid, "10002"), 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("“EMS快递”有新版本，是否升级？", shadowOf(dialog).getMessage().toString());
        assertNull(downloadRequested());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("10002", downloadRequested().appId);

        grid.performItemClick(null, position(grid, "10003"), 0); // installed and current
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.psbc.mobilebank", launched.getComponent().getPackageName());
        PackageInfo parcel = new PackageInfo(); // installed and current, but without a launcher activity
        parcel.packageName = "com.chinapost.parcel";
        parcel.versionCode = 5;
        shadowOf(app.getPackageManager()).installPackage(parcel);
        // Without a launcher activity, nothing is started.
        grid.performItemClick(null, position(grid, "10005"), 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline, an app that is not installed only toasts and requests no download.
        grid.performItemClick(null, position(grid, "10004"), 0); // not installed, offline
        assertNull(downloadRequested());
        assertEquals(home.getString(R.string.common_network_notfound), toast());
    }

    @Test
    public void newerStoredAppVersionPromptsTheUpgradeWithTheServersHintAndConfirmDownloadsIt() throws Exception {
        String self = StubServer.removeApp("10001");
        try {
            // Entry 10001 is stored with a higher VersionNo and an UpdateHint. After launch,
            // settling continues until the upgrade dialog appears; the dialog takes its message
            // from that hint and its download from 10001's URL.
            StubServer.putApp(new JSONObject(self).put("VersionNo", "101").put("UpdateHint", "修复登录问题").toString());
            MainActivity home = launch();
            settleUntil(host, "upgrade prompt", () -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(home.getString(R.string.common_app_newversion_upgrade), shadowOf(dialog).getTitle().toString());
            assertEquals("修复登录问题", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            AppInfo download = downloadRequested();
            assertEquals("10001", download.appId);
            assertEquals("https://appstore.example:9710/apps/10001/cpmas-1.0.0.apk", download.appDlUrl);
            assertEquals(home.getString(R.string.update_tip_backgroup_loading), toast());
        } finally {
            StubServer.putApp(self);
        }
    }

    @Test
    public void offlineHomeToastsShowsThePlaceholderBannerAndTheStoredApps() {
        // The first launch is online, so the database holds the apps. The network is then removed
        // and toasts cleared, so only the offline toast is read.
        launch();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        ShadowToast.reset();

        host.launch(MainActivity.class);
        // settledHome(false) skips the banner and promotion checks, which cannot be met offline.
        MainActivity home = settledHome(false);
        assertEquals(home.getString(R.string.common_network_notfound), toast());
        ViewPager pager = home.findViewById(R.id.home_banner_viewpager);
        HomeBannerAdapter adapter = (HomeBannerAdapter) pager.getAdapter();
        // Offline, the pager holds one placeholder banner with no app, and tapping it opens
        // nothing. The grid still shows six apps from the database, and the promotion row is
        // hidden.
        assertEquals(1, adapter.getCount());
        assertNull(adapter.banners.get(0).app);
        Fragment page = (Fragment) adapter.instantiateItem(pager, 0);
        page.getView().performClick(); // the placeholder opens nothing
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(6, ((GridView) home.findViewById(R.id.home_apps_gridview)).getCount());
        assertEquals(View.GONE, home.findViewById(R.id.home_actions_row).getVisibility());
    }
}
