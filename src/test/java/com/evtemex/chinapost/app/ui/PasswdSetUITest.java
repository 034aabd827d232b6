/*
 * Exercises the shared register and forgot-password screen, whose mode comes from the
 * password_set_type extra, against StubServer. Each flow runs in this order: verify-phone tab,
 * code request, password tab, submit, complete tab. open, requestCode, fill and shown are the
 * reusable steps. StubServer.lastCode reads back the code the server issued for a phone and
 * request code. resetPassword replays the app's own forgot-password requests without the UI. Other
 * test classes call it to restore the demo password after changing it.
 */
package com.evtemex.chinapost.app.ui;

import static host.Host.waitFor;
import static com.evtemex.chinapost.app.ui.LoginUITest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import backend.StubServer;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasswdSetUITest {

    /** Registered by this test class only (the stand-in keeps accounts for the whole test JVM). */
    static final String NEW_PHONE = "13966660601";

    @Test
    public void registerGetsACodeCountsDownAndCreatesAnAccountThatLogsIn() {
        PasswdSetUI ui = open("password_set_registe");
        assertEquals(ui.getString(R.string.registe_setpassword_title), text(ui, R.id.modules_titlebar_title));
        // Leaves the screen on the password tab with the resend countdown running.
        requestCode(ui, NEW_PHONE);
        View countdown = ui.findViewById(R.id.modules_login_register_reg_verifCode_resend_time_tip);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(text(ui, R.id.modules_login_register_reg_verifCode_resend_time_tip).endsWith("秒后可重新获取验证码"));
        // Advancing the paused main looper by 31 seconds runs the countdown out without real
        // waiting. The countdown tip then hides and the resend link appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.modules_login_register_reg_verifCode_resend_tip).getVisibility());

        // Fills the issued code, a matching password pair and a service number; that number is
        // read back from the stored profile at the end.
        fill(ui, StubServer.lastCode(NEW_PHONE, "601001"), "pass6601", "pass6601", "11000066601");
        click(ui, R.id.modules_login_register_reg_passwdsetting_verifyphone);
        waitFor(() -> shown(ui, R.id.modules_login_register_tabcontent_complete));
        assertEquals(ui.getString(R.string.registe_complete), text(ui, R.id.modules_login_register_reg_complete));
        click(ui, R.id.modules_login_register_navigationbar_complete);
        // The complete button both starts the login screen and finishes this one.
        assertEquals(LoginUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ui.isFinishing());

        // Logging in with the new phone and password proves the account now exists on the server.
        assertEquals(NEW_PHONE, login(NEW_PHONE, "pass6601").account);
        assertEquals("11000066601", AppHelper.getUserProfile(ui).servno);
    }

    @Test
    public void forgotPasswordResetsThePasswordThatThenLogsIn() {
        // The finally block restores the demo password even if an assertion fails, since other
        // tests rely on it.
        try {
            PasswdSetUI ui = open("password_set_forgot");
            assertEquals(ui.getString(R.string.forgot_setpassword_title), text(ui, R.id.modules_titlebar_title));
            requestCode(ui, DEMO);
            // An empty service number still completes in forgot mode, so that field is not
            // required there.
            fill(ui, StubServer.lastCode(DEMO, "601005"), "reset601", "reset601", "");
            click(ui, R.id.modules_login_register_reg_passwdsetting_verifyphone);
            waitFor(() -> shown(ui, R.id.modules_login_register_tabcontent_complete));
            assertEquals(ui.getString(R.string.forgot_complete), text(ui, R.id.modules_login_register_reg_complete));
            // The reset applies to the existing demo account, whose uid is unchanged, rather than
            // creating a new one.
            assertEquals("100001", login(DEMO, "reset601").uid);
        } finally {
            resetPassword(DEMO, "123456");
        }
    }

    @Test
    public void checksRunInOrderAndTheServerRefusesAWrongCodeAndResendIssuesANewOne() {
        String phone = "13966660602"; // gets codes only, never registered
        PasswdSetUI ui = open("password_set_registe");
        // Ten digits: the phone check refuses the number before any request, so no code is issued.
        type(ui, R.id.modules_login_register_reg_input_phonetext, "1396666060");
        click(ui, R.id.modules_login_register_reg_phoneverify_app_getVerifCode);
        assertEquals(ui.getString(R.string.login_login_error_acount), toast());
        requestCode(ui, phone);
        String first = StubServer.lastCode(phone, "601001");

        int submit = R.id.modules_login_register_reg_passwdsetting_verifyphone;
        // Each row breaks one rule, in the order the screen checks them: empty code, nine-digit
        // code, empty password, five-character password, empty repeat, mismatched repeat, blank
        // service number. The eight-digit code passes the code check.
        String[][] steps = { // code, password, again, service number
            {"", "pass6602", "pass6602", "1"}, {"123456789", "pass6602", "pass6602", "1"},
            {"12345678", "", "pass6602", "1"}, {"12345678", "pass5", "pass6602", "1"},
            {"12345678", "pass6602", "", "1"}, {"12345678", "pass6602", "pass6603", "1"},
            {"12345678", "pass6602", "pass6602", " "}};
        int[] toasts = {R.string.registeorforgot_input_hint_verifycode, R.string.registeorforgot_input_hint_verifycode_error,
            R.string.registeorforgot_input_hint_password, R.string.registeorforgot_input_hint_password_tooShort,
            R.string.registeorforgot_input_hint_password_again, R.string.registeorforgot_input_hint_password_again_error,
            R.string.registeorforgot_serviceno_input_tip_error};
        for (int i = 0; i < steps.length; i++) {
            fill(ui, steps[i][0], steps[i][1], steps[i][2], steps[i][3]);
            click(ui, submit);
            assertEquals(ui.getString(toasts[i]), toast());
        }
        // With the last row's fields unchanged, going offline turns the toast into the network
        // one, so the network check runs ahead of the service-number check.
        offline();
        click(ui, submit);
        assertEquals(ui.getString(R.string.common_network_notfound), toast());
        online();

        // Picks a code that is certain to differ from the issued one, so the server must refuse
        // it.
        fill(ui, first.equals("000000") ? "000001" : "000000", "pass6602", "pass6602", "11000066602");
        // Clears toasts so waitFor sees only the toast from the server's reply.
        ShadowToast.reset();
        click(ui, submit);
        waitFor(() -> toast() != null);
        assertEquals("验证码错误或已失效", toast());
        // A refused code keeps the user on the password tab.
        assertTrue(shown(ui, R.id.modules_login_register_tabcontent_passwdsetting));

        // Runs the countdown out again so the resend link is visible and clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        View resend = ui.findViewById(R.id.modules_login_register_reg_verifCode_resend_tip);
        resend.performClick();
        // The link hides at once on click; the countdown tip only returns after the new code
        // request is answered.
        assertEquals(View.GONE, resend.getVisibility());
        waitFor(() -> shown(ui, R.id.modules_login_register_reg_verifCode_resend_time_tip));
        // The server issued a fresh code for the same phone and request code.
        assertNotEquals(first, StubServer.lastCode(phone, "601001"));
    }

    @Test
    public void backClosesTheScreenOpenedWithoutAType() {
        // Built with no extra at all: back still finishes the screen.
        PasswdSetUI ui = Robolectric.buildActivity(PasswdSetUI.class).setup().get();
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ui.isFinishing());
    }

    static PasswdSetUI open(String type) {
        // Starts StubServer before the activity is built, so any request from the screen has a
        // server to reach.
        StubServer.start();
        return Robolectric.buildActivity(PasswdSetUI.class,
                new Intent().putExtra("password_set_type", type)).setup().get();
    }

    /** Types the phone, asks for a code and waits for the password tab. */
    static void requestCode(PasswdSetUI ui, String phone) {
        assertTrue(shown(ui, R.id.modules_login_register_tabcontent_verifyphone));
        type(ui, R.id.modules_login_register_reg_input_phonetext, phone);
        click(ui, R.id.modules_login_register_reg_phoneverify_app_getVerifCode);
        waitFor(() -> shown(ui, R.id.modules_login_register_tabcontent_passwdsetting));
        // In register mode the code is looked up under 601001; any other mode uses 601005.
        assertNotNull(StubServer.lastCode(phone, "password_set_registe".equals(ui.setType) ? "601001" : "601005"));
    }

    static void fill(PasswdSetUI ui, String code, String password, String again, String serviceNo) {
        type(ui, R.id.modules_login_register_reg_passwdsetting_verifycode, code);
        type(ui, R.id.modules_login_register_reg_passwdsetting_password, password);
        type(ui, R.id.modules_login_register_reg_passwdsetting_password_again, again);
        type(ui, R.id.modules_login_register_reg_passwdsetting_serviceNo, serviceNo);
    }

    static boolean shown(PasswdSetUI ui, int id) {
        // Only VISIBLE counts as shown; both INVISIBLE and GONE give false.
        return ui.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Puts a stand-in account's password back through the app's own reset requests. */
    static void resetPassword(String phone, String password) {
        ApiClient client = new ApiClient();
        // The code request's own result is not checked; if no code was issued, the reset below
        // fails its assertion.
        client.send(RequestBuilder.buildVerificationCode("password_set_forgot", phone));
        // Uses the code just issued under the forgot request code and expects result 00.
        assertEquals("00", client.send(RequestBuilder.buildPasswordReset(phone,
                StubServer.lastCode(phone, "601005"), password)).result);
    }
}
