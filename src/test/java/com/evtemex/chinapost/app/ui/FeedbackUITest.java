/*
 * Checks FeedbackUI using helpers from LoginUITest for logging in, typing, clicking, toggling the
 * network and reading toasts. One test logs in, submits content and contact, and reads the stored
 * entry back from StubServer. The other walks through the submit button's checks in order:
 * network, login, non-blank content, non-blank contact, and then the server's answer.
 */
package com.evtemex.chinapost.app.ui;

import static host.Host.waitFor;
import static com.evtemex.chinapost.app.ui.LoginUITest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import backend.StubServer;

import com.wisentsoft.chinapost.cpmas.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackUITest {

    @Test
    public void feedbackSendsTheTypedContentAndContactThenCloses() throws Exception {
        login(DEMO, "123456");
        FeedbackUI ui = Robolectric.buildActivity(FeedbackUI.class).setup().get();
        type(ui, R.id.modules_feedback_content, "希望增加包裹提醒 #601");
        // The surrounding spaces of the contact are trimmed before sending, as the Contact
        // assertion shows; the content is sent as typed.
        type(ui, R.id.modules_feedback_contact, " qq 60601 ");
        click(ui, R.id.modules_titlebar_button_right);
        waitFor(ui::isFinishing);
        assertEquals(ui.getString(R.string.feedback_tip_submit_success), toast());
        // The newest stored entry is this submission, and its Uid is the logged-in user's id.
        List<String> kept = StubServer.feedback();
        JSONObject last = new JSONObject(kept.get(kept.size() - 1));
        assertEquals("希望增加包裹提醒 #601", last.getString("Content"));
        assertEquals("qq 60601", last.getString("Contact"));
        assertEquals("100001", last.getString("Uid"));
    }

    @Test
    public void checksRunInOrderAndAServerRefusalIsShown() {
        FeedbackUI ui = Robolectric.buildActivity(FeedbackUI.class).setup().get();
        type(ui, R.id.modules_feedback_content, "内容");
        type(ui, R.id.modules_feedback_contact, "13800000000");
        // The network is checked first: the toast appears and no login screen is started.
        offline();
        click(ui, R.id.modules_titlebar_button_right);
        assertEquals(ui.getString(R.string.network_state_network_notfound), toast());
        assertNull(shadowOf(ui).getNextStartedActivity());
        online();
        // Online but not logged in, the submit button opens LoginUI instead of sending.
        click(ui, R.id.modules_titlebar_button_right);
        assertEquals(LoginUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());

        fakeLogin("100001", DEMO); // a token the stand-in does not know
        // Content made only of whitespace counts as empty.
        type(ui, R.id.modules_feedback_content, " \n ");
        click(ui, R.id.modules_titlebar_button_right);
        assertEquals(ui.getString(R.string.feedback_tip_inputcontent), toast());
        type(ui, R.id.modules_feedback_content, "内容");
        type(ui, R.id.modules_feedback_contact, "   ");
        click(ui, R.id.modules_titlebar_button_right);
        assertEquals(ui.getString(R.string.feedback_tip_inputcontact), toast());

        StubServer.start();
        // Entry count before sending; the refused request must leave it unchanged.
        int kept = StubServer.feedback().size();
        type(ui, R.id.modules_feedback_contact, "13800000000");
        // Clears earlier toasts, so waitFor sees only the one caused by the server's reply.
        ShadowToast.reset();
        click(ui, R.id.modules_titlebar_button_right);
        waitFor(() -> toast() != null);
        assertEquals("登录已失效，请重新登录", toast());
        // After the refusal the screen stays open and starts no activity.
        assertFalse(ui.isFinishing());
        assertEquals(kept, StubServer.feedback().size());
        assertTrue(shadowOf(ui).getNextStartedActivity() == null);
    }
}
