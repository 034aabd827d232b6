/*
 * Tests the splash screen's startup paths: a first run that fetches configuration and the app list
 * from StubServer, a server refusal during that fetch, an offline start, and a start that already
 * has a stored session. The first-run test polls the recorded broadcasts to learn when
 * initialisation has finished. It then checks what was stored and that CoreService was started.
 * Home is entered only after the paused main looper advances by a second, so the tests do that
 * before reading the next started activity.
 */
package com.evtemex.chinapost.app.ui;

import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import backend.StubServer;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.CPApp;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.database.AppMessageDao;
import com.evtemex.chinapost.app.model.UserProfile;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.notify.JsonParser;
import com.evtemex.chinapost.app.services.CoreService;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashUITest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunInitStoresConfigAndAppsThenEntersHome() {
        // Fails early if Robolectric did not build the app's own application class.
        assertTrue(context instanceof CPApp);
        StubServer.start();
        SplashUI splash = Robolectric.buildActivity(SplashUI.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splash_progress));

        List<String> broadcasts = new ArrayList<>();
        // Collects every broadcast action on each poll; the shortcut-install broadcast marks that
        // first-run initialisation has reached its end. Duplicates in the list are harmless
        // because only contains is checked.
        waitFor(() -> {
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                broadcasts.add(intent.getAction());
            }
            return broadcasts.contains("com.android.launcher.action.INSTALL_SHORTCUT");
        });
        // These values come from the stub server's reply: config version, own app id and number of
        // apps.
        assertEquals(102, PreferenceStore.getConfigVersionNo(context));
        assertFalse(PreferenceStore.getUniqueId(context).isEmpty());
        assertEquals("10001", AppHelper.getAppInfo(context).appId);
        assertEquals(8, AppMessageDao.loadAppList(context).size());
        assertNotNull(PreferenceStore.getString("CONF_URL_SERVICE_PULLMESSAGE", context));
        // nextStartedService skips starts without an action, so this checks the first CoreService
        // start that carries one.
        assertEquals("ACTION_LOCATION", nextStartedService(CoreService.class).getAction());

        // Home is started only after the looper advances by a second; the splash also finishes
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverRefusalClearsPrefsAndShowsTheServerText() {
        StubServer.start();
        // Removing the app's own entry makes the server refuse the init. The returned entry is put
        // back in finally so other tests still find it.
        String self = StubServer.removeApp("10001");
        try {
            // A config value stored beforehand shows that a refusal wipes the stored preferences.
            PreferenceStore.putString("CONF_COMMON_SERVICEPHONE", "11185", context);
            Robolectric.buildActivity(SplashUI.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("未找到应用版本信息", messageOf((AlertDialog) ShadowDialog.getLatestDialog()));
            assertNull(PreferenceStore.getString("CONF_COMMON_SERVICEPHONE", context));
            assertEquals(0, PreferenceStore.getConfigVersionNo(context));
            // A config reply whose DeviceID is JSON null has no device id, as one without it.
            assertNull(JsonParser.parseDeviceConfig("{\"DeviceID\":null,\"ConfigInfo\":{}}"));
        } finally {
            StubServer.putApp(self);
        }
    }

    @Test
    public void offlineShowsTheNetworkTipAndLoggedInEntersHomeWithoutInit() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashUI offline = Robolectric.buildActivity(SplashUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.network_state_network_notfound), messageOf(tip));
        // The tip's negative button closes the splash.
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());

        // A stored session, profile and config version together make the splash skip
        // initialisation and go straight home.
        UserSession session = new UserSession();
        session.uid = "100001";
        session.account = "13800000000";
        session.token = "T1";
        AppHelper.saveUserSession(session, context);
        UserProfile profile = new UserProfile();
        profile.uid = "100001";
        AppHelper.saveUserProfile(profile, context);
        PreferenceStore.setConfigVersionNo(context);
        SplashUI splash = Robolectric.buildActivity(SplashUI.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The stored token is unchanged, so no new login or re-initialisation replaced the
        // session.
        assertEquals("T1", AppHelper.getUserSession(context).token);
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Intent nextStartedService(Class<?> service) {
        // Drains the recorded service starts in order, so starts consumed here are gone for later
        // calls; returns null when none match.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName()) && intent.getAction() != null) {
                return intent;
            }
        }
        return null;
    }
}
