/*
 * Drives the password-change screen under Robolectric against StubServer, using LoginUITest's
 * static helpers to log in, type, click, read toasts and read text. One test changes the demo
 * account's password. It checks that the stored session is dropped, that the last account is kept,
 * that the fields are emptied and that the server stops accepting the old token. The other test
 * walks the local checks in order and then shows a server refusal. The demo password is put back
 * through PasswdSetUITest.resetPassword in a finally block, because later tests log in with the
 * old password.
 */
package com.evtemex.chinapost.app.ui;

import static host.Host.waitFor;
import static com.evtemex.chinapost.app.ui.LoginUITest.*;
import static org.junit.Assert.*;

import backend.StubServer;

import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.request.TransCode;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswdChangeUITest {

    /**
     * View ids of the three password fields, in the order submit fills them: old, new, repeat.
     */
    private static final int OLD = R.id.modules_login_changepassword_password;
    private static final int NEW = R.id.modules_login_changepassword_npassword;
    private static final int AGAIN = R.id.modules_login_changepassword_npassword_again;

    @Test
    public void changeSendsTheNewPasswordThenLogsOutAndClearsTheFields() {
        // A stored session must exist before the screen sends anything; the session is kept so its
        // token can be tried again after logout.
        UserSession session = login(DEMO, "123456");
        try {
            PasswdChangeUI ui = Robolectric.buildActivity(PasswdChangeUI.class).setup().get();
            assertEquals(ui.getString(R.string.changepassword_title), text(ui, R.id.modules_titlebar_title));
            // The correct old password and the same new password twice, so every local check
            // passes and the request reaches the server.
            submit(ui, "123456", "chg60601", "chg60601");
            waitFor(() -> toast() != null);
            assertEquals(ui.getString(R.string.changepassword_success), toast());
            // On success the stored login info is removed, but the last account name stays.
            assertNull(PreferenceStore.getString(PreferenceStore.LOGIN_INFO, app()));
            assertEquals(DEMO, PreferenceStore.getString(PreferenceStore.LOGIN_LASTLOGIN_ACCOUNT, app()));
            // Joining the three field texts lets one assertion check that all of them are empty.
            assertEquals("", text(ui, OLD) + text(ui, NEW) + text(ui, AGAIN));
            // LOGOUT reaches the stand-in: the old token no longer works there
            waitFor(() -> "10".equals(tokenCheck(session)));

            // The new password logs in, which proves the change reached the server and not only
            // the UI.
            assertNotNull(login(DEMO, "chg60601").token);
        } finally {
            // Runs even when an assertion fails, so other tests still find the demo account on its
            // original password.
            PasswdSetUITest.resetPassword(DEMO, "123456");
        }
    }

    @Test
    public void checksRunInOrderAndAWrongOldPasswordShowsTheServerText() {
        PasswdChangeUI ui = Robolectric.buildActivity(PasswdChangeUI.class).setup().get();
        // Each row breaks one rule, in the order the screen checks them: empty old, empty new,
        // empty repeat, mismatched repeat. The last row passes all local checks.
        String[][] steps = {{"", "n1", "n1"}, {"o1", "", "n1"}, {"o1", "n1", ""}, {"o1", "n1", "n2"}, {"o1", "n1", "n1"}};
        // Expected toast for each row, by index. The last one comes from the missing session,
        // because nothing has logged in yet in this test.
        int[] toasts = {R.string.changepassword_input_hint_inputoldpassword, R.string.changepassword_input_hint_inputnewpassword,
            R.string.changepassword_input_hint_inputnewpasswordagain, R.string.changepassword_input_hint_inputnewpassworddeffi,
            R.string.login_please_login}; // the last: no session stored
        for (int i = 0; i < steps.length; i++) {
            submit(ui, steps[i][0], steps[i][1], steps[i][2]);
            assertEquals(ui.getString(toasts[i]), toast());
        }

        // Only now is a session stored, so the same screen instance sends its next submit to the
        // server.
        StubServer.start();
        login(DEMO, "123456");
        submit(ui, "wrong6", "chg60602", "chg60602");
        waitFor(() -> toast() != null);
        assertEquals("原密码错误", toast());
        // Unlike the success path, a refusal leaves the session stored and the typed old password
        // in place.
        assertNotNull(PreferenceStore.getString(PreferenceStore.LOGIN_INFO, app()));
        assertEquals("wrong6", text(ui, OLD));
    }

    private static void submit(PasswdChangeUI ui, String old, String password, String again) {
        type(ui, OLD, old);
        type(ui, NEW, password);
        type(ui, AGAIN, again);
        // Clears earlier toasts so toast() reports only what this click produces; callers that
        // wait for a server reply poll until it is non-null.
        ShadowToast.reset();
        click(ui, R.id.modules_titlebar_button_right);
    }

    /** FResult of a token-checked request that changes nothing: "04" with a live token, "10" without. */
    private static String tokenCheck(UserSession session) {
        // The request body carries only the UID and authenticates with the given session's token.
        return new ApiClient().send(new ApiRequest(null, TransCode.USERINFO_CHANGE.transCode, session.token,
                "100", "{\"UID\":\"" + session.uid + "\"}")).result;
    }
}
