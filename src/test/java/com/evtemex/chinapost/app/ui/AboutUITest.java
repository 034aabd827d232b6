/*
 * Checks AboutUI. Values stored with PreferenceStore before the activity is built fill the phone
 * and email labels. Tapping the labels starts a dial or sendto Intent, and the title bar's left
 * button finishes the screen. With nothing stored, both labels keep a dash. When Robolectric
 * checks activities and no mail app resolves, a toast is shown and no Intent is started.
 */
package com.evtemex.chinapost.app.ui;

import static com.evtemex.chinapost.app.ui.ActionsListUITest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.evtemex.chinapost.app.PreferenceStore;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutUITest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsVersionAndServiceContactsAndDialsOrMails() {
        // Stored before buildActivity, so the values are in place when setup() creates and resumes
        // the screen.
        PreferenceStore.putString("CONF_COMMON_SERVICEPHONE", "11185", app);
        PreferenceStore.putString("CONF_COMMON_SERVICEEMAIL", "service@appstore.example", app);
        AboutUI ui = Robolectric.buildActivity(AboutUI.class).setup().get();
        assertEquals("关于", text(ui, R.id.modules_titlebar_title));
        assertEquals("1.0.0", text(ui, R.id.framework_about_versionName_text));
        assertEquals("11185", text(ui, R.id.app_service_phone_call_text));
        assertEquals("service@appstore.example", text(ui, R.id.app_service_email_call_text));

        ui.findViewById(R.id.app_service_phone_call).performClick();
        Intent dial = shadowOf(ui).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:11185", dial.getDataString());

        ui.findViewById(R.id.app_service_email_call).performClick();
        Intent mail = shadowOf(ui).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@appstore.example", mail.getDataString());
        // Robolectric does not check activities unless asked, so the sendto Intent starts here and
        // no toast appears.
        assertNull(toast());

        ui.findViewById(R.id.modules_titlebar_button_left).performClick();
        assertTrue(ui.isFinishing());
    }

    @Test
    public void withoutConfigTheDefaultsStayAndNoMailAppGivesTheToast() {
        AboutUI ui = Robolectric.buildActivity(AboutUI.class).setup().get();
        assertEquals("-", text(ui, R.id.app_service_phone_call_text));
        assertEquals("-", text(ui, R.id.app_service_email_call_text));

        // From here, starting an Intent with no matching activity fails, as on a device without a
        // mail client. The screen must catch this, show its toast and start nothing.
        shadowOf(app).checkActivities(true);
        ui.findViewById(R.id.app_service_email_call).performClick();
        assertEquals("无法打开邮件客户端", toast());
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    private static String text(AboutUI ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }
}
