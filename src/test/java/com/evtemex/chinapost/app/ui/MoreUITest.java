/*
 * Robolectric tests for the More screen cover its navigation links, the update badge and the
 * update check. Host launches activities, records intents that leave the app in host.external, and
 * settle lets pending starts take effect. Tests that change the seeded app record take it out with
 * StubServer.removeApp and put it back in finally, so later tests see the original. An update
 * check clicks the software-update item, shows a progress dialog, and ends in a
 * ConfirmDialogFragment under a tag whose AlertDialog is then read or pressed.
 */
package com.evtemex.chinapost.app.ui;

import static com.evtemex.chinapost.app.ui.ActionsListUITest.idle;
import static com.evtemex.chinapost.app.ui.ActionsListUITest.toast;
import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import backend.StubServer;
import host.Host;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.services.CoreService;
import com.evtemex.chinapost.app.widget.ConfirmDialogFragment;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreUITest {

    /**
     * The application context is used for the preferences and the stored AppInfo these tests read
     * and write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test reaches the server, either through the home launch or through an update
        // check.
        StubServer.start();
    }

    @Test
    public void moreScreenFromHomeSharesOpensSiteDialsAndOpensFeedbackAndAbout() {
        Host host = new Host();
        // Launching from the splash screen lands on the home screen, whose setup nav item opens
        // More.
        host.launch(SplashUI.class).findViewById(R.id.home_nav_setup_root).performClick();
        host.settle();
        Activity more = host.top();
        assertTrue(more instanceof MoreUI);

        // Sharing leaves the app through a chooser, so the last entry in host.external is the
        // intent just sent.
        click(host, more, R.id.modules_morenav_share_itemlist);
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在用邮政应用商店"));

        click(host, more, R.id.modules_morenav_opensite_itemlist);
        assertTrue(host.top() instanceof WebUI);
        assertEquals("https://appstore.example:9710/web/index.html", host.top().getIntent().getStringExtra("ARG_URL"));
        click(host, host.top(), R.id.modules_titlebar_button_left);

        click(host, more, R.id.modules_morenav_callservicephone_itemlist);
        Intent dial = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:11185", dial.getDataString());

        // Logged out: the user-info screen hands on to login and closes; change password asks to log in first.
        click(host, more, R.id.modules_morenav_userinfo_itemlist);
        assertTrue(host.top() instanceof LoginUI);
        // The user-info screen closed itself when it opened login, so backing out of login returns
        // straight to More.
        host.top().onBackPressed();
        host.settle();
        assertEquals(more, host.top());
        click(host, more, R.id.modules_morenav_changepassword_itemlist);
        Activity change = host.top();
        assertTrue(change instanceof PasswdChangeUI);
        // All three fields get the same value so the submit gets past the field checks and the
        // toast checked next is the logged-out one.
        for (int id : new int[] {R.id.modules_login_changepassword_password, R.id.modules_login_changepassword_npassword,
                R.id.modules_login_changepassword_npassword_again}) {
            ((TextView) change.findViewById(id)).setText("abc123");
        }
        click(host, change, R.id.modules_titlebar_button_right);
        assertEquals("请先登录", toast());
        click(host, change, R.id.modules_titlebar_button_left);

        click(host, more, R.id.modules_morenav_feedback_itemlist);
        assertTrue(host.top() instanceof FeedbackUI);
        click(host, host.top(), R.id.modules_titlebar_button_left);
        click(host, more, R.id.modules_morenav_about_itemlist);
        assertTrue(host.top() instanceof AboutUI);
        click(host, host.top(), R.id.modules_titlebar_button_left);

        assertEquals(more, host.top());
        // The left title button on More goes back to the home screen.
        click(host, more, R.id.modules_titlebar_button_left);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void homeStartChecksTheVersionInTheBackgroundAndMoreShowsTheBadge() {
        // removeApp returns the seeded JSON record; it is edited, put back as a changed copy, and
        // restored in finally.
        String seeded = StubServer.removeApp("10001");
        try {
            // The pattern allows an optional space after the colon; if it matched nothing, the
            // record would stay unchanged and the assertion on "105" would fail.
            StubServer.putApp(seeded.replaceFirst("\"VersionNo\": ?\"100\"", "\"VersionNo\":\"105\""));
            Host host = new Host();
            Activity home = host.launch(SplashUI.class);
            assertTrue(home instanceof MainActivity);
            // The version check has already run during the home launch, before More is opened, and
            // its result is stored in AppInfo.
            assertEquals("105", AppHelper.getAppInfo(app).appLastVersionNo);
            click(host, home, R.id.home_nav_setup_root);
            assertEquals(View.VISIBLE, badge((MoreUI) host.top()));
        } finally {
            StubServer.putApp(seeded);
        }
    }

    @Test
    public void newBadgeShowsOnlyForANewerStoredVersionAndHidesOnUpdate() {
        // The badge shows only when the stored last version is newer: "101" shows it, while "100"
        // and null hide it.
        assertEquals(View.VISIBLE, badge(openWithLastVersion("101")));
        assertEquals(View.GONE, badge(openWithLastVersion("100")));
        assertEquals(View.GONE, badge(openWithLastVersion(null)));

        MoreUI ui = openWithLastVersion("101");
        // With no active network, the click below shows the offline toast and opens neither a
        // progress nor a confirm dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The click hides the badge even though no check takes place.
        ui.findViewById(R.id.morenav_softwareupdate_itemlist).performClick();
        assertEquals(View.GONE, badge(ui));
        assertEquals("当前没有可用的网络连接", toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionOffersItsHintAndConfirmStartsTheDownload() {
        // The download base URL preference is the prefix of the download URL asserted at the end.
        PreferenceStore.putString("CONF_URL_WEB_APP_DOWNLOAD_BASEURL", "https://appstore.example:9710/apps/", app);
        String seeded = StubServer.removeApp("10001");
        try {
            StubServer.putApp(seeded.replaceFirst("\"VersionNo\": ?\"100\"", "\"VersionNo\":\"101\"")
                    .replaceFirst("\"UpdateHint\": ?\"[^\"]*\"", "\"UpdateHint\":\"1.0.1：修复若干问题。\""));
            MoreUI ui = Robolectric.buildActivity(MoreUI.class).setup().get();
            // Draining the started-service queue leaves getNextStartedService returning only what
            // the update flow starts.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
                // CPApp's own start of CoreService
            }

            // Storage is marked removed first, so confirming has to refuse the download.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            AlertDialog dialog = checkUpdate(ui, "query_version_new_version");
            assertEquals("正在加载，请稍候…", ((ProgressDialog) progressOf(ui)).messageView.getText().toString());
            assertEquals("1.0.1：修复若干问题。", message(dialog));
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals("未检测到存储卡，无法下载", toast());
            // No service is started when there is no storage card.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // A second check reuses the same tag; checkUpdate waits for a new fragment instance,
            // not the one left from the first check.
            press(checkUpdate(ui, "query_version_new_version"), DialogInterface.BUTTON_POSITIVE);
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(CoreService.class.getName(), download.getComponent().getClassName());
            assertEquals("ACTION_SERVICE_APP_DOWNLOAD", download.getAction());
            AppInfo info = (AppInfo) download.getSerializableExtra("TASK_PARAMS_APPINFO");
            assertEquals("101", info.appVersionNo);
            // The URL is the base URL, then the app id "10001", then a slash and the file name.
            assertEquals("https://appstore.example:9710/apps/10001/cpmas-1.0.0.apk", info.appDlUrl);
            assertEquals("已转入后台下载", toast());
        } finally {
            StubServer.putApp(seeded);
        }
    }

    @Test
    public void sameVersionSaysLatestAndAServerErrorShowsItsText() {
        MoreUI ui = Robolectric.buildActivity(MoreUI.class).setup().get();
        AlertDialog latest = checkUpdate(ui, "query_version_last_version");
        assertEquals("当前已是最新版本", message(latest));
        // The already-latest dialog hides its negative button and leaves a single choice.
        assertEquals(View.GONE, latest.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        String seeded = StubServer.removeApp("10001");
        try {
            // With the record removed, the server has no version for the app, so an error toast
            // appears instead of a dialog.
            ui.findViewById(R.id.morenav_softwareupdate_itemlist).performClick();
            // No confirm dialog follows an error, so the wait is for the progress dialog to close.
            waitFor(() -> !progressOf(ui).isShowing());
            assertEquals("未找到应用版本信息", toast());
        } finally {
            StubServer.putApp(seeded);
        }
    }

    /**
     * AppInfo is saved before the activity is built, so MoreUI finds the stored last version
     * during setup.
     */
    private MoreUI openWithLastVersion(String lastVersionNo) {
        AppInfo info = new AppInfo();
        info.appId = "10001";
        info.appLastVersionNo = lastVersionNo;
        AppHelper.saveAppInfo(info, app);
        return Robolectric.buildActivity(MoreUI.class).setup().get();
    }

    private static int badge(MoreUI ui) {
        return ui.findViewById(R.id.modules_morenav_update_icon_itemnew).getVisibility();
    }

    private static AlertDialog checkUpdate(MoreUI ui, String tag) {
        // The fragment already under this tag is remembered, so the wait below accepts only a new
        // one.
        Object before = ui.getSupportFragmentManager().findFragmentByTag(tag);
        ui.findViewById(R.id.morenav_softwareupdate_itemlist).performClick();
        // The progress dialog appears as soon as the click happens, before any reply arrives.
        assertTrue(progressOf(ui).isShowing());
        waitFor(() -> {
            Object f = ui.getSupportFragmentManager().findFragmentByTag(tag);
            // A non-null getDialog shows that the fragment has created its AlertDialog, which the
            // lines below read.
            return f != null && f != before && ((ConfirmDialogFragment) f).getDialog() != null;
        });
        assertFalse(progressOf(ui).isShowing());
        AlertDialog dialog = (AlertDialog) ((ConfirmDialogFragment) ui.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static android.app.Dialog progressOf(MoreUI ui) {
        return ui.getProgressDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void press(AlertDialog dialog, int which) {
        // A missing button fails here with a clear assertion instead of a NullPointerException.
        assertNotNull(dialog.getButton(which));
        dialog.getButton(which).performClick();
        idle();
    }

    private static void click(Host host, Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Settling after each click lets any activity it started become host.top() before the next
        // assertion.
        host.settle();
    }
}
