/*
 * Robolectric tests drive the LoginUI activity through its views: they fill the account and
 * password fields, click the login button, then read toast text and stored preferences to check
 * the outcome. The first test covers a successful login against StubServer and checks the result
 * code, session, profile and last account. The second walks the field checks in their order, then
 * the offline case, then a password the server rejects. The static helpers are shared with the
 * package's other account tests: login runs the screen end to end, fakeLogin writes a session
 * directly, offline and online swap the shadow ConnectivityManager's active network, and toast
 * reads the custom toast's message view.
 */
package com.evtemex.chinapost.app.ui;

import static host.Host.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import backend.StubServer;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.model.UserProfile;
import com.evtemex.chinapost.app.model.UserSession;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginUITest {

    static final String DEMO = "13800000000";

    @Test
    public void loginFillsLastAccountStoresSessionAndProfileAndReturnsOk() {
        // The preference is written before the activity is built, so the screen can prefill the
        // account field from it during setup.
        PreferenceStore.putString(PreferenceStore.LOGIN_LASTLOGIN_ACCOUNT, DEMO, app());
        LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
        assertEquals(DEMO, text(ui, R.id.login_account));
        View clear = ui.findViewById(R.id.login_password_clear_btn);
        // The clear button stays invisible while the password is empty and becomes visible once
        // text is typed.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        type(ui, R.id.login_password, "123456");
        assertEquals(View.VISIBLE, clear.getVisibility());

        // StubServer must be running before the click, because the login request goes to it.
        StubServer.start();
        click(ui, R.id.button_login);
        // Login completes off the click, so the test polls until the activity finishes itself.
        waitFor(ui::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        UserSession session = AppHelper.getUserSession(app());
        assertEquals("100001", session.uid);
        assertEquals(DEMO, session.account);
        // Both an empty token and the string "0" count as no token here.
        assertFalse(session.token.isEmpty() || "0".equals(session.token));
        UserProfile profile = AppHelper.getUserProfile(app());
        assertEquals(DEMO, profile.mobile);
        assertEquals("11000012345", profile.servno);
        assertEquals(DEMO, PreferenceStore.getString(PreferenceStore.LOGIN_LASTLOGIN_ACCOUNT, app()));
        assertTrue(AppHelper.isLoggedIn(app()));
    }

    @Test
    public void checksRunInOrderAndAWrongPasswordShowsTheServerText() {
        LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
        // Nothing is seeded in this test, so the account field starts empty.
        assertEquals("", text(ui, R.id.login_account));
        EditText password = ui.findViewById(R.id.login_password);
        click(ui, R.id.button_login);
        // The checks run in order (empty account, then account format, then empty password), and
        // each one stops at its own toast.
        assertEquals(ui.getString(R.string.login_accountinput_hint), toast());
        // After trimming this has ten digits, so it passes the empty check but fails the format
        // check.
        type(ui, R.id.login_account, " 2380000000 ");
        click(ui, R.id.button_login);
        assertEquals(ui.getString(R.string.login_login_error_acount), toast());
        type(ui, R.id.login_account, " 13800000000 ");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's Done logs in too
        assertEquals(ui.getString(R.string.login_passwordinput_hint), toast());

        type(ui, R.id.login_password, "badpass");
        // The network is checked only after both fields pass, so a password must be filled before
        // offline can be observed.
        offline();
        click(ui, R.id.button_login);
        assertEquals(ui.getString(R.string.network_state_network_notfound), toast());
        // The clear button empties the password and hides itself again.
        click(ui, R.id.login_password_clear_btn);
        assertEquals("", text(ui, R.id.login_password));
        assertEquals(View.INVISIBLE, ui.findViewById(R.id.login_password_clear_btn).getVisibility());

        online();
        StubServer.start();
        type(ui, R.id.login_password, "badpass");
        // Resetting here lets waitFor react only to the toast from this click, not the earlier
        // offline toast.
        ShadowToast.reset();
        click(ui, R.id.button_login);
        waitFor(() -> toast() != null);
        // This text comes from the server's reply, not from the app's string resources.
        assertEquals("密码错误", toast());
        assertFalse(ui.isFinishing());
        // A rejected login leaves both the login info and the last-login account unset.
        assertNull(PreferenceStore.getString(PreferenceStore.LOGIN_INFO, app()));
        assertNull(PreferenceStore.getString(PreferenceStore.LOGIN_LASTLOGIN_ACCOUNT, app()));
    }

    // ---- shared by the account tests of this package

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through the login screen against the stand-in; returns the stored session. */
    static UserSession login(String phone, String password) {
        StubServer.start();
        LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
        type(ui, R.id.login_account, phone);
        type(ui, R.id.login_password, password);
        ShadowToast.reset();
        click(ui, R.id.button_login);
        // Waiting for either a finished activity or a toast means a rejected login ends in a
        // failed assertion that carries the toast text.
        waitFor(() -> ui.isFinishing() || toast() != null);
        assertTrue("login failed: " + toast(), ui.isFinishing());
        // The reset leaves the caller's later toast() checks starting from null.
        ShadowToast.reset();
        return AppHelper.getUserSession(app());
    }

    /** A stored session and profile of this uid, with a token the stand-in does not know. */
    static void fakeLogin(String uid, String phone) {
        UserSession session = new UserSession();
        session.uid = uid;
        session.account = phone;
        session.token = "T0";
        AppHelper.saveUserSession(session, app());
        UserProfile profile = new UserProfile();
        profile.uid = uid;
        AppHelper.saveUserProfile(profile, app());
    }

    static void offline() {
        // A null active network makes the app see no connection at all.
        network(null);
    }

    static void online() {
        // A connected Wi-Fi network, so the app's network check passes.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private static void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    static void click(Activity ui, int id) {
        ui.findViewById(id).performClick();
    }

    static void type(Activity ui, int id, String s) {
        ((EditText) ui.findViewById(id)).setText(s);
    }

    static String text(Activity ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    /** The text of the latest CustomToast, or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app shows its messages through a custom toast view, so the text is read from that
        // view's message TextView.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.custom_toast_message)).getText().toString();
    }
}
