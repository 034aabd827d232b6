/*
 * Drives MessageNotifier through a real pull against the stub server and through direct
 * handleMessageBatch calls. It checks what lands in T_MSG, which MaxNoticeNo_ preference keys
 * advance, which messages go to SysMsgHandleService as commands, and how the user is alerted. With
 * the app itself in front the alert is a vibration; with another package in front it is a
 * notification. Each handled batch sends one ACTION_MSG_NEWMSG local broadcast, which the receiver
 * registered in setUp counts.
 */
package com.evtemex.chinapost.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evtemex.chinapost.app.services.CoreServiceTest.setStatic;
import static host.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import backend.StubServer;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.LogConfig;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.database.DatabaseHelper;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.MessageInfo;
import com.evtemex.chinapost.app.model.UserProfile;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.services.CoreService;
import com.evtemex.chinapost.app.services.PushService;
import com.evtemex.chinapost.app.services.SysMsgHandleService;
import com.evtemex.chinapost.app.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageNotifierTest {

    /**
     * Passed as handleMessageBatch's last argument and as some pairs' values; a pair holding it
     * sets no lower bound for its group, since group 1 stores id 07 although this number is
     * larger.
     */
    private static final String SENTINEL = "999999999999999999";
    private static final String PHONE = "13900000007"; // no other test's user: its messages reach only this test
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Every ACTION_MSG_NEWMSG intent the local receiver saw, counted to show one broadcast per
     * handled batch.
     */
    private final List<Intent> newMsgBroadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // One process holds one DatabaseHelper; each test here has a new application.
        setStatic(DatabaseHelper.class, "instance", null);
        // Empties the queue of started services so that next() sees only the starts a test
        // triggers.
        while (shadowOf(context).getNextStartedService() != null) {
            // CPApp's own start of CoreService
        }
        IntentFilter filter = new IntentFilter("ACTION_MSG_NEWMSG");
        // A filter matches an intent only when it holds every one of the intent's categories, so
        // this category is needed for a broadcast that carries CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                newMsgBroadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        // nothingIsPulledBeforeInit raises the static log level, which would outlive that test
        // without this reset.
        setStatic(Logger.class, "level", LogConfig.level);
    }

    @Test
    public void pullStoresMaxIdsAndMessagesAlertsAndNextPullAsksOnlyForNewer() throws Exception {
        initialised();
        login();
        // addMessage returns the id the stub gives the message; "MaxNoticeNo_2_" plus the phone is
        // the key for this user's type 2 messages.
        String first = StubServer.addMessage(textMessage("您的包裹A已到达"));
        // With the app's own package in front, this pull should vibrate rather than notify.
        frontPackage(context.getPackageName());
        pull();
        // The pull finishes asynchronously, so the test polls until the stored id matches.
        waitFor(() -> first.equals(PreferenceStore.getString("MaxNoticeNo_2_" + PHONE, context)));
        assertEquals(PHONE, column(first, "MSG_DEST"));
        assertEquals("2", column(first, "MSG_TYPE"));
        String newestType1 = PreferenceStore.getString("MaxNoticeNo_1_1_999999", context); // nationwide
        // The test adds no type 1 messages, so this only checks a lower bound on the newest type 1
        // id from the stub's data.
        assertTrue(newestType1.compareTo("100000000000000013") >= 0);
        assertEquals("1", column(newestType1, "MSG_TYPE"));
        // Type 4 messages go to SysMsgHandleService as a command; the command sent is the message
        // whose id the type 4 key now holds.
        Intent command = next(SysMsgHandleService.class);
        assertEquals(PreferenceStore.getString("MaxNoticeNo_4_1_999999", context),
                ((MessageInfo) command.getSerializableExtra("msg")).msgId);
        assertEquals(300, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(notifications().isEmpty()); // in front: a vibration only
        assertEquals(1, newMsgBroadcasts.size());

        String second = StubServer.addMessage(textMessage("您的包裹B已到达"));
        frontPackage("com.android.launcher");
        // With the launcher in front, the alert becomes a notification.
        pull();
        waitFor(() -> second.equals(PreferenceStore.getString("MaxNoticeNo_2_" + PHONE, context)));
        Notification n = notifications().get(0);
        assertEquals("您的包裹B已到达", n.tickerText.toString()); // the only new type 1 or 2 message
        // The notification title is the app name saved by initialised(), not the message title.
        assertEquals("邮政应用商店", shadowOf(n).getContentTitle().toString());
        // Message B is stored under its own id.
        assertEquals(second, column(second, "MSG_ID"));
        // Exactly one broadcast per pull.
        assertEquals(2, newMsgBroadcasts.size());
    }

    @Test
    public void configCommandFetchesTheKeyAndTellsCoreServiceOfThePullInterval() throws Exception {
        // Only the pull address and this app's info are set; no user is logged in.
        initialised();
        // "0" differs from the value the server gives, so the later wait shows that the command
        // fetched a new value.
        PreferenceStore.putString("CONF_COMMON_SERVICEPHONE", "0", context);
        pull();
        // The command's service start arrives asynchronously, so the test waits until it is
        // queued.
        waitFor(() -> shadowOf(context).peekNextStartedService() != null);
        Intent command = next(SysMsgHandleService.class);
        assertEquals("cmd:config:update:CONF_COMMON_SERVICEPHONE",
                ((MessageInfo) command.getSerializableExtra("msg")).content);
        // Running SysMsgHandleService on the command fetches the key's value from the stub and
        // stores it.
        Robolectric.buildService(SysMsgHandleService.class, command).create().startCommand(0, 1);
        waitFor(() -> "11185".equals(PreferenceStore.getString("CONF_COMMON_SERVICEPHONE", context)));
        // Updating this key starts no further service.
        assertNull(shadowOf(context).getNextStartedService());

        // Reuses the same intent with a new message to update a second key, the pull interval.
        MessageInfo interval = new MessageInfo();
        interval.content = "cmd:config:update:CONF_COMMON_PULLMESSAGE_INTERVALMILLIS";
        command.putExtra("msg", interval);
        Robolectric.buildService(SysMsgHandleService.class, command).create().startCommand(0, 2);
        waitFor(() -> "1800000".equals(PreferenceStore.getString("CONF_COMMON_PULLMESSAGE_INTERVALMILLIS", context)));
        waitFor(() -> shadowOf(context).peekNextStartedService() != null);
        // For the interval key CoreService is also told, through a start with this action.
        assertEquals("com.wisentsoft.chinapost.android.action.CONFIG_UPDATED_NOTIFY", next(CoreService.class).getAction());
    }

    @Test
    public void nothingIsPulledBeforeInit() throws Exception {
        // Verbose logging lets the notifier's messages reach ShadowLog.
        setStatic(Logger.class, "level", Log.VERBOSE);
        // No pull address is stored yet, so the notifier logs that the address is missing and
        // stops.
        pull();
        PreferenceStore.putString("CONF_URL_SERVICE_PULLMESSAGE", "https://appstore.example:9710/ms/services", context);
        // With an address but no saved app info (initialised() was not called), the pull is
        // cancelled as uninitialised.
        pull();
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("MessageNotifier").forEach(l -> logs.add(l.msg));
        assertTrue(logs.contains("消息服务地址不存在."));
        assertTrue(logs.contains("应消息未初始化，取消本次拉取消息。"));
        // Runs any queued main-looper work so that a late broadcast would be counted before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, newMsgBroadcasts.size());
    }

    @Test
    public void batchKeepsTheHighestIdPerGroupStoresThisAppsMessagesAndAlertsOnce() throws Exception {
        // Messages whose appName equals this app's title, "CPMAS", count as its own; "其他" marks
        // another app's.
        AppInfo app = selfInfo();
        frontPackage("com.android.launcher");
        MessageNotifier notifier = new MessageNotifier(context);
        // The three key and current-id pairs line up with the three message groups by position.
        List<Pair<String, String>> ids = Arrays.asList(new Pair<>("MaxNoticeNo_1_1_999999", SENTINEL),
                new Pair<>("MaxNoticeNo_3_1_999999", "100000000000000005"), new Pair<>("MaxNoticeNo_4_1_999999", SENTINEL));
        // Group 1 mixes types 1, 3 and 4, group 2 holds another app's type 4 message, and group 3
        // is empty.
        List<List<MessageInfo>> groups = Arrays.asList(
                Arrays.asList(msg("05", "1", "CPMAS"), msg("07", "3", "CPMAS"), msg("03", "4", "CPMAS")),
                Arrays.asList(msg("04", "4", "其他")), Collections.<MessageInfo>emptyList());
        notifier.handleMessageBatch(app, ids, groups, SENTINEL);
        // 07 is the highest id in group 1, whatever the types in it.
        assertEquals(id("07"), PreferenceStore.getString("MaxNoticeNo_1_1_999999", context));
        // Group 2's only id, 04, is below the pair's 05, so the key keeps 05.
        assertEquals("100000000000000005", PreferenceStore.getString("MaxNoticeNo_3_1_999999", context));
        // An empty group writes nothing.
        assertNull(PreferenceStore.getString("MaxNoticeNo_4_1_999999", context));
        assertEquals(id("05"), column(id("05"), "MSG_ID"));
        assertEquals(id("07"), column(id("07"), "MSG_ID"));
        // The type 4 message is not stored as a list message.
        assertNull(column(id("03"), "MSG_ID"));
        // Only this app's type 4 message becomes a command.
        assertEquals(id("03"), ((MessageInfo) next(SysMsgHandleService.class).getSerializableExtra("msg")).msgId);
        assertNull(shadowOf(context).getNextStartedService()); // not the other app's command
        assertEquals("title05", notifications().get(0).tickerText.toString()); // the one type 1 or 2

        // Another app's type 2 message alerts but is not stored.
        notifier.handleMessageBatch(app, Arrays.asList(new Pair<>("MaxNoticeNo_2_" + PHONE, SENTINEL)),
                Arrays.asList(Arrays.asList(msg("09", "2", "其他"))), SENTINEL);
        assertEquals("title09", notifications().get(0).tickerText.toString());
        assertNull(column(id("09"), "MSG_ID"));
        assertEquals(id("09"), PreferenceStore.getString("MaxNoticeNo_2_" + PHONE, context));

        // Ids compare as numbers: a longer id is the larger one, whatever its first digit.
        notifier.handleMessageBatch(app, Arrays.asList(new Pair<>("MaxNoticeNo_3_1_999999", "99999999999999999")),
                Arrays.asList(Arrays.asList(msg("13", "3", "其他"))), SENTINEL);
        assertEquals(id("13"), PreferenceStore.getString("MaxNoticeNo_3_1_999999", context));

        // Groups and id pairs that do not pair up: the whole batch is dropped.
        notifier.handleMessageBatch(app, Arrays.asList(new Pair<>("MaxNoticeNo_1_2_110000", SENTINEL)),
                Arrays.asList(Arrays.asList(msg("11", "1", "CPMAS")), Arrays.asList(msg("12", "1", "CPMAS"))), SENTINEL);
        assertNull(PreferenceStore.getString("MaxNoticeNo_1_2_110000", context));
        assertNull(column(id("11"), "MSG_ID"));
        shadowOf(Looper.getMainLooper()).idle();
        // Three batches were handled; the mismatched fourth sent no broadcast.
        assertEquals(3, newMsgBroadcasts.size());
    }

    /**
     * Stores what a pull needs before it asks the server: the pull address and this app's info.
     */
    private void initialised() {
        PreferenceStore.putString("CONF_URL_SERVICE_PULLMESSAGE", "https://appstore.example:9710/ms/services", context);
        AppHelper.saveAppInfo(selfInfo(), context);
    }

    private static AppInfo selfInfo() {
        AppInfo app = new AppInfo();
        app.appId = "10001";
        app.appName = "邮政应用商店";
        app.appTitle = "CPMAS";
        return app;
    }

    /**
     * Saves a session and a profile for PHONE, so pulls also cover type 2 messages addressed to
     * that number.
     */
    private void login() {
        UserSession session = new UserSession();
        session.uid = "900007";
        session.account = PHONE;
        session.token = "T7";
        AppHelper.saveUserSession(session, context);
        UserProfile profile = new UserProfile();
        profile.uid = "900007";
        AppHelper.saveUserProfile(profile, context);
    }

    /** CoreService starts PushService with ACTION_GETMSG, which pulls. */
    private void pull() {
        Robolectric.buildService(CoreService.class).create();
        Intent getMsg = next(PushService.class);
        assertEquals("ACTION_GETMSG", getMsg.getAction());
        Robolectric.buildService(PushService.class, getMsg).create().startCommand(0, 1);
    }

    /**
     * Takes the next queued service start and fails unless it targets the given class.
     */
    private Intent next(Class<?> service) {
        Intent intent = shadowOf(context).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Makes the given package the top task's package, which decides whether the notifier vibrates
     * or posts a notification.
     */
    private void frontPackage(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, MainActivity.class.getName());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * A type "2" message for PHONE in the JSON form the stub takes; the title appears both outside
     * and inside MsgContent.
     */
    private static String textMessage(String title) {
        return "{\"MsgType\":\"2\",\"ToPhone\":\"" + PHONE + "\",\"Title\":\"" + title
                + "\",\"MsgContent\":{\"MsgType\":\"TEXT\",\"Title\":\"" + title + "\",\"Content\":\"请到网点领取。\"}}";
    }

    /**
     * Pads a two-digit tail to an 18-digit id: id("05") is "100000000000000005", so the ids order
     * the same way as their tails.
     */
    private static String id(String tail) {
        return "1000000000000000" + tail;
    }

    /**
     * A bare message with only id, type, appName and title set; the title is "title" plus the
     * tail, which the ticker assertions read.
     */
    private static MessageInfo msg(String tail, String type, String appName) {
        MessageInfo msg = new MessageInfo();
        msg.msgId = id(tail);
        msg.msgType = type;
        msg.appName = appName;
        msg.title = "title" + tail;
        return msg;
    }

    /**
     * Reads one column of the T_MSG row with the given id, or null when no such row exists.
     */
    private String column(String msgId, String column) {
        try (Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select " + column + " from T_MSG where MSG_ID = ?", new String[] { msgId })) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
