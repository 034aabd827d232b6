/*
 * Lets a logged-in user change their password. onCreate loads the layout, binds the @OnClick
 * handlers and sets up the title bar, whose right button submits and whose left button closes the
 * screen. On submit the three fields are checked in turn, the stored UserSession supplies the uid
 * and account, and the request goes to a PasswdChangeTask. onPasswordChanged shows a success
 * toast, logs the user out and clears every field.
 */
package com.evtemex.chinapost.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.view.EditTextUtils;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 修改密码
 * 
 */
public class PasswdChangeUI extends BaseUI {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordchange);
        // Runs after setContentView, so the injected click handlers can find their views in this
        // layout.
        ViewInjector.inject(this);
        /** 初始化标题栏 */
        initTitleBar();
    }
    
    private void initTitleBar() {
        TextViewUtils.setTextResource(this, R.id.modules_titlebar_title, R.string.changepassword_title);
        TextViewUtils.setTextResource(this, R.id.modules_titlebar_button_right, R.string.modules_commons_complete);
        ViewUtils.show(this, R.id.modules_titlebar_button_left);
        ViewUtils.show(this, R.id.modules_titlebar_button_right);
    }
    
    @OnClick(value = R.id.modules_titlebar_button_left)
    public void onClickGoback(View view) {
        finish();
    }
    
    @OnClick(value = R.id.modules_titlebar_button_right)
    public void onClickChangeComplete(View view) {
        // Each check below shows one toast and returns, so the user sees only the first problem in
        // the order old, new, repeat, match.
        String password = EditTextUtils.getText(this, R.id.modules_login_changepassword_password).toString();
        String newPassword = EditTextUtils.getText(this, R.id.modules_login_changepassword_npassword).toString();
        String newPassword_again = EditTextUtils.getText(this,
                R.id.modules_login_changepassword_npassword_again).toString();
        if (TextUtils.isEmpty(password)) {
            CustomToast.show(this, R.string.changepassword_input_hint_inputoldpassword);
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            CustomToast.show(this, R.string.changepassword_input_hint_inputnewpassword);
            return;
        }
        if (TextUtils.isEmpty(newPassword_again)) {
            CustomToast.show(this, R.string.changepassword_input_hint_inputnewpasswordagain);
            return;
        }
        // TextUtils.equals compares the contents, so "abc123" against "abc124" logs a warning,
        // shows the mismatch toast and sends nothing.
        if (!TextUtils.equals(newPassword, newPassword_again)) {
            Logger.warn(tag, "NewPassword and NewPassword again do not match");
            CustomToast.show(this, R.string.changepassword_input_hint_inputnewpassworddeffi);
            return;
        }
        
        /** 向服务器发送密码更新 */
        UserSession session = AppHelper.getUserSession(context);
        // Without a session there is no uid or account to send, so the user is asked to log in
        // instead.
        if (session == null) {
            CustomToast.show(this, R.string.login_please_login);
            return;
        }
        // Only the old and new passwords are sent, because the repeat has already been shown to
        // equal the new one.
        ApiRequest request = RequestBuilder.buildPasswordChange(session.uid, session.account, password, newPassword);
        new PasswdChangeTask(this).execute(request);
    }
    
    public void onPasswordChanged() {
        // The toast comes first, then logout, then the fields are cleared so no password text
        // stays on screen.
        CustomToast.show(this, R.string.changepassword_success);
        /** 退出 */
        AppHelper.logout(this);
        /** 清空所有编辑框内容 */
        EditTextUtils.setText(this, R.id.modules_login_changepassword_password, null);
        EditTextUtils.setText(this, R.id.modules_login_changepassword_npassword, null);
        EditTextUtils.setText(this, R.id.modules_login_changepassword_npassword_again, null);
    }
    
}
