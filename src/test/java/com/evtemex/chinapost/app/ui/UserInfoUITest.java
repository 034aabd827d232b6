/*
 * Tests the user-info screen against StubServer. It covers loading the profile, editing fields
 * through SingleEditUI results, the gender dialog, the avatar pick-and-crop chain, and the
 * logged-out and error paths. Each field tap starts an edit activity for a result, with its own
 * request code. The tests mostly feed back a result with code 2034 and an edit_textvalue extra.
 * That makes the screen send a change and show a progress dialog, then update the field and the
 * stored profile when the reply arrives. Tests that change the shared demo profile restore each
 * field in finally through restore.
 */
package com.evtemex.chinapost.app.ui;

import static host.Host.waitFor;
import static com.evtemex.chinapost.app.ui.LoginUITest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.StubServer;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.model.UserProfile;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UserInfoUITest {

    @Test
    public void loadsTheProfileAndANicknameEditedInSingleEditIsSentShownAndStored() {
        UserSession session = login(DEMO, "123456");
        try {
            // A stale nickname in the stored profile proves the screen shows the server's profile,
            // not the local one.
            UserProfile stale = AppHelper.getUserProfile(app());
            stale.nickName = "旧昵称";
            AppHelper.saveUserProfile(stale, app());
            UserInfoUI ui = open();
            assertEquals("演示用户", text(ui, R.id.modules_login_userinfo_nickname));
            assertEquals("男", text(ui, R.id.modules_login_userinfo_sex));
            assertEquals("11000012345", text(ui, R.id.userinfo_ui_serviceno));

            click(ui, R.id.modules_login_userinfo_nickname);
            IntentForResult started = shadowOf(ui).getNextStartedActivityForResult();
            // 10001 is the request code for the nickname edit.
            assertEquals(10001, started.requestCode);
            SingleEditUI edit = Robolectric.buildActivity(SingleEditUI.class, started.intent).setup().get();
            assertEquals(ui.getString(R.string.modules_setting_title_userinfo_nickname), text(edit, R.id.modules_titlebar_title));
            assertEquals("演示用户", text(edit, R.id.modules_settting_singleedit_singleedit));
            // The trailing space is dropped: the shown and stored value below has no space.
            type(edit, R.id.modules_settting_singleedit_singleedit, "小明同学 ");
            click(edit, R.id.modules_titlebar_button_right);
            assertTrue(edit.isFinishing());
            assertEquals(2034, shadowOf(edit).getResultCode());
            // Robolectric does not route results between activities, so the edit screen's result
            // is handed back by hand.
            shadowOf(ui).receiveResult(started.intent, 2034, shadowOf(edit).getResultIntent());
            waitFor(() -> !ui.getProgressDialog().isShowing());
            assertEquals("小明同学", text(ui, R.id.modules_login_userinfo_nickname));
            assertEquals("小明同学", AppHelper.getUserProfile(app()).nickName);
            // Putting the stale profile back before reopening shows that the new nickname is read
            // from the server.
            AppHelper.saveUserProfile(stale, app());
            assertEquals("小明同学", text(open(), R.id.modules_login_userinfo_nickname)); // from the stand-in
        } finally {
            restore(session, "NickName", "演示用户");
        }
    }

    @Test
    public void nameAddressEmailAndGenderEditsAndTheirRules() {
        UserSession session = login(DEMO, "123456");
        try {
            UserInfoUI ui = open();
            // Each field has its own request code: username 10002, address 10003, email 10004.
            edit(ui, R.id.modules_login_userinfo_username, 10002, "李四");
            edit(ui, R.id.modules_login_userinfo_address, 10003, "上海市");
            edit(ui, R.id.modules_login_userinfo_email, 10004, "li@appstore.example");
            UserProfile stored = AppHelper.getUserProfile(app());
            assertEquals("李四|上海市|li@appstore.example", stored.userName + "|" + stored.address + "|" + stored.email);

            // an unchanged value sends nothing
            click(ui, R.id.modules_login_userinfo_username);
            IntentForResult same = shadowOf(ui).getNextStartedActivityForResult();
            // The value matches what is shown, so no request goes out and the progress dialog
            // never appears.
            shadowOf(ui).receiveResult(same.intent, 2034, new Intent().putExtra("edit_textvalue", "李四"));
            assertFalse(ui.getProgressDialog().isShowing());
            // the server's refusal is shown and nothing changes
            click(ui, R.id.modules_login_userinfo_nickname);
            IntentForResult tooLong = shadowOf(ui).getNextStartedActivityForResult();
            ShadowToast.reset();
            // A thirteen-character nickname: the server refuses it, its text becomes the toast,
            // and the field keeps the old name.
            shadowOf(ui).receiveResult(tooLong.intent, 2034, new Intent().putExtra("edit_textvalue", "一二三四五六七八九十一二三"));
            waitFor(() -> toast() != null);
            assertEquals("昵称不能超过12个字", toast());
            assertEquals("演示用户", text(ui, R.id.modules_login_userinfo_nickname));

            click(ui, R.id.modules_login_userinfo_sex);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Choosing female closes the dialog and sends the change; afterwards the stored
            // profile holds sex as 2.
            dialog.findViewById(R.id.modules_userinfo_sex_select_female_tag).performClick();
            assertFalse(dialog.isShowing());
            waitFor(() -> !ui.getProgressDialog().isShowing());
            assertEquals(ui.getString(R.string.common_gender_female), text(ui, R.id.modules_login_userinfo_sex));
            assertEquals("2", AppHelper.getUserProfile(app()).sex);
        } finally {
            restore(session, "UserName", "张三");
            restore(session, "Address", "北京市西城区金融大街甲3号");
            restore(session, "Email", "demo@appstore.example");
            restore(session, "Sex", "1");
        }
    }

    @Test
    public void avatarIsPickedCroppedShownAndSavedAsTheAccountPng() {
        fakeLogin("100001", DEMO);
        UserInfoUI ui = open();
        click(ui, R.id.modules_login_userinfo_header);
        IntentForResult pick = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));

        IntentForResult crop = shadowOf(ui).getNextStartedActivityForResult();
        // The picked image's Uri goes straight into a crop request, with request code 10006.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(image, crop.intent.getData());
        assertEquals(10006, crop.requestCode);
        // A 150-by-150 red bitmap stands as the crop result, returned in the data extra.
        Bitmap avatar = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        shadowOf(ui).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", avatar));
        ImageView header = ui.findViewById(R.id.modules_login_userinfo_header);
        // assertSame: the exact bitmap from the result is displayed, not a copy.
        assertSame(avatar, ((BitmapDrawable) header.getDrawable()).getBitmap());
        // The avatar is saved in the avatar directory as the account name plus .png. The profile
        // records that name, so a reopened screen loads it back at 150 pixels wide.
        File file = new File(AppHelper.getAvatarDir(app()), DEMO + ".png");
        assertTrue(file.length() > 0);
        assertEquals(DEMO + ".png", AppHelper.getUserProfile(app()).avatar);

        ImageView reopened = open().findViewById(R.id.modules_login_userinfo_header);
        assertEquals(150, ((BitmapDrawable) reopened.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void loggedOutOpensLoginAndErrorViewsRetryTheLoad() {
        // Only create is run and no session is stored: the screen starts login and finishes
        // itself.
        UserInfoUI closed = Robolectric.buildActivity(UserInfoUI.class).create().get();
        assertEquals(LoginUI.class.getName(), shadowOf(closed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(closed.isFinishing());

        fakeLogin("100001", DEMO);
        // Offline when opened: the content stays hidden and the error view shows the network
        // message.
        offline();
        UserInfoUI ui = Robolectric.buildActivity(UserInfoUI.class).setup().get();
        assertEquals(View.GONE, ui.findViewById(R.id.content_container).getVisibility());
        assertEquals("网络连接失败，点击重试", ((TextView) errorView(ui).getChildAt(0)).getText().toString());
        online();
        // Back online with the server running, tapping the error view retries the load on the same
        // screen.
        StubServer.start();
        errorView(ui).performClick();
        waitFor(() -> ui.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ui.findViewById(R.id.error_container).getVisibility());
        assertEquals("张三", text(ui, R.id.modules_login_userinfo_username));

        // A uid the server does not know makes the load fail with the data-failure text instead of
        // the network one.
        fakeLogin("199999", "13966660699"); // no such user on the server
        UserInfoUI failed = Robolectric.buildActivity(UserInfoUI.class).setup().get();
        waitFor(() -> failed.findViewById(R.id.content_container).getVisibility() == View.GONE);
        assertEquals("数据加载失败，点击重试", ((TextView) errorView(failed).getChildAt(0)).getText().toString());
        // Switching back to the demo session before the retry lets the same failed screen recover.
        fakeLogin("100001", DEMO);
        errorView(failed).performClick();
        waitFor(() -> failed.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        assertEquals("张三", text(failed, R.id.modules_login_userinfo_username));
    }

    private static UserInfoUI open() {
        StubServer.start();
        UserInfoUI ui = Robolectric.buildActivity(UserInfoUI.class).setup().get();
        // Returns only after the initial load's progress dialog has closed.
        waitFor(() -> !ui.getProgressDialog().isShowing());
        return ui;
    }

    /** Taps the field, and hands the edit screen's result back as SingleEditUI does. */
    private static void edit(UserInfoUI ui, int field, int requestCode, String value) {
        click(ui, field);
        IntentForResult started = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(ui).receiveResult(started.intent, 2034, new Intent().putExtra("edit_textvalue", value));
        // The dialog shows at once, which proves a request went out for the changed value.
        assertTrue(ui.getProgressDialog().isShowing());
        waitFor(() -> !ui.getProgressDialog().isShowing());
        assertEquals(value, text(ui, field));
    }

    private static ViewGroup errorView(Activity ui) {
        assertEquals(View.VISIBLE, ui.findViewById(R.id.error_container).getVisibility());
        // The error container holds one child view, whose first child is the message TextView.
        return (ViewGroup) ((ViewGroup) ui.findViewById(R.id.error_container)).getChildAt(0);
    }

    /** Puts a field of the stand-in's demo profile back with the session's token. */
    private static void restore(UserSession session, String field, String value) {
        // The session is saved again first, because a test may have replaced it before the restore
        // runs.
        AppHelper.saveUserSession(session, app());
        assertEquals("00", new ApiClient().send(RequestBuilder.buildUserInfoChange(session.uid, session.account,
                field, value)).result);
    }
}
