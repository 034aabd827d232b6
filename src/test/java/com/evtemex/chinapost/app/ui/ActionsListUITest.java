/*
 * Exercises ActionsListUI, which loads promotions from StubServer through ActionsLoadTask, shows a
 * progress dialog while loading and fills its adapter. Tests store a location through
 * PreferenceStore before building the activity, then poll the adapter until rows arrive, and read
 * the rows back by inflating each adapter view. The last test covers the paths that leave the list
 * empty: no network, a cancel while the request is held back, a failing reply and a null reply.
 * toast() and idle() are package-visible and are reused by other tests here.
 */
package com.evtemex.chinapost.app.ui;

import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import backend.StubServer;

import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.model.FiveStrings;
import com.evtemex.chinapost.app.model.Location;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionsListUITest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void listsTheCityAndNationwidePromotionsAndOpensDetailOrPage() {
        // A stored province and city make the request include the city's promotions as well as the
        // nationwide ones.
        Location beijing = new Location();
        beijing.provinceCode = "110000";
        beijing.cityCode = "110100";
        PreferenceStore.setLocationLastInfo(Location.toJson(beijing), app);

        ActionsListUI ui = Robolectric.buildActivity(ActionsListUI.class).setup().get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在加载…", progress.messageView.getText().toString());
        // Loading runs off the main thread, so the test polls until the adapter has rows before
        // checking the dialog and the rows.
        waitFor(() -> ui.adapter.getCount() > 0);

        assertFalse(progress.isShowing());
        // Rows read as title|time: the city's two come first, then the two nationwide ones.
        assertEquals(List.of("北京地区EMS寄件八折|2015-03-02", "北京邮政开放日|2015-03-05", "生肖邮票预订开始|2015-02-20",
                "邮储银行理财节|2015-02-25"), rows(ui));

        // Row 0 opens ActionDetailUI. The detail screen is then built from the captured Intent to
        // check that the promotion's fields reached it.
        clickRow(ui, 0);
        Intent detail = shadowOf(ui).getNextStartedActivity();
        assertEquals(ActionDetailUI.class.getName(), detail.getComponent().getClassName());
        ActionDetailUI detailUi = Robolectric.buildActivity(ActionDetailUI.class, detail).setup().get();
        assertEquals("活动详情", text(detailUi, R.id.modules_titlebar_title));
        assertEquals("北京地区EMS寄件八折", text(detailUi, R.id.actions_ui_item_title_textview));
        assertTrue(text(detailUi, R.id.actions_ui_item_content_textview).startsWith("3月1日至3月31日"));

        // Row 1 opens WebUI with the promotion's page passed as ARG_URL.
        clickRow(ui, 1);
        Intent page = shadowOf(ui).getNextStartedActivity();
        assertEquals(WebUI.class.getName(), page.getComponent().getClassName());
        assertEquals("https://appstore.example:9710/web/action-beijing.html", page.getStringExtra("ARG_URL"));

        ui.findViewById(R.id.modules_titlebar_button_left).performClick();
        assertTrue(ui.isFinishing());
    }

    @Test
    public void withoutLocationOnlyNationwideAndOtherTypesOpenNothing() {
        ActionsListUI ui = Robolectric.buildActivity(ActionsListUI.class).setup().get();
        waitFor(() -> ui.adapter.getCount() > 0);
        assertEquals(List.of("生肖邮票预订开始|2015-02-20", "邮储银行理财节|2015-02-25"), rows(ui));

        FiveStrings other = new FiveStrings();
        other.msgType = "2";
        other.content = "https://appstore.example:9710/web/index.html";
        // openAction starts nothing for msgType "2", and nothing for null.
        ui.openAction(other);
        ui.openAction(null);
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    @Test
    public void offlineServerErrorNoReplyAndCancelLeaveTheListEmpty() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored. With none active, the screen
        // toasts, shows no dialog and leaves the adapter empty.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActionsListUI offline = Robolectric.buildActivity(ActionsListUI.class).setup().get();
        assertEquals("网络不可用，请检查网络连接", toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, offline.adapter.getCount());
        shadowOf(cm).setActiveNetworkInfo(network);

        // The stand-in holds each reply under its class lock: the dialog is cancelled while the request waits.
        ActionsListUI ui;
        // The cancel happens while the request is in flight. After the lock is released, the test
        // waits for the AsyncTask pool to drain and idles the looper, so a late result would have
        // reached the adapter; the adapter must still be empty.
        synchronized (serverLock()) {
            ui = Robolectric.buildActivity(ActionsListUI.class).setup().get();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            progress.cancel();
            idle();
            assertFalse(progress.isShowing());
        }
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle();
        assertEquals(0, ui.adapter.getCount());

        // onPostExecute is called directly. A reply whose FResult is not success toasts its
        // FResultDesc, and null toasts the generic error; neither adds rows.
        new ActionsLoadTask(ui).onPostExecute(ApiResponse.parse("{\"FResult\":\"01\",\"FResultDesc\":\"活动查询失败\"}"));
        assertEquals("活动查询失败", toast());
        new ActionsLoadTask(ui).onPostExecute(null);
        assertEquals("与服务器通信失败，请稍后重试", toast());
        assertEquals(0, ui.adapter.getCount());
    }

    /**
     * Returns the StubServer class as loaded by the system class loader, which can differ from the
     * class Robolectric's loader sees here. If the system loader cannot find it, the locally
     * visible class is used instead.
     */
    private static Object serverLock() {
        try {
            return Class.forName(StubServer.class.getName(), false, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return StubServer.class;
        }
    }

    /**
     * Builds each row with getView and no recycled view, and joins title and time with "|", so
     * order and content compare as plain strings.
     */
    private static List<String> rows(ActionsListUI ui) {
        ListView list = ui.findViewById(R.id.mymembers_ui_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.actions_ui_item_title_textview)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.actions_ui_item_time_textview)).getText());
        }
        return rows;
    }

    private static void clickRow(ActionsListUI ui, int position) {
        ListView list = ui.findViewById(R.id.mymembers_ui_listview);
        // The position is passed as the id as well, so the screen's item listener receives the
        // same arguments as from a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The screen's toasts carry their text in custom_toast_message, so the text is read from
     * there. Returns null when no toast has been shown.
     */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.custom_toast_message)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
