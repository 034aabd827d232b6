/*
 * Login form: restores the last account, checks the typed account and password, and passes them to
 * LoginTask. validateAndLogin checks in order that the account is not empty, that the trimmed
 * account is a valid phone number, that the password is not empty, and that the network is
 * available. The first failure shows a toast and stops. Register and forgot-password both open
 * PasswdSetUI, told apart only by the password_set_type extra.
 */
package com.evtemex.chinapost.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.view.EditTextUtils;
import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 登录页面
 */
public class LoginUI extends BaseUI {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_ui);
        ViewInjector.inject(this);
        initViews();
    }


    private void initViews() {
        restoreLastAccount();
    }

    /**
     * 取上次登录的用户名
     */
    private void restoreLastAccount() {
        // With a saved account, the account field is filled and focus moves to the password field,
        // so the user only has to type the password.
        String lastLoginAccount = PreferenceStore.getString("LOGIN_LASTLOGIN_ACCOUNT", this.getApplicationContext());
        EditText accountEdit = ((EditText) findViewById(R.id.login_account));
        EditText passwordEdit = (EditText) findViewById(R.id.login_password);
        if (!TextUtils.isEmpty(lastLoginAccount)) {
            accountEdit.setText(lastLoginAccount);
            passwordEdit.requestFocus();
        }

        // Both listeners are attached whether or not an account was restored.
        passwordEdit.setOnEditorActionListener(new LoginEditorActionListener(this));
        passwordEdit.addTextChangedListener(new LoginPasswordWatcher(this));
    }

    @OnClick(R.id.button_login)
    public void onClickLogin(View v) {
        validateAndLogin();
    }

    @OnClick(R.id.button_account_registe)
    public void registerClick(View v) {
        Intent intent = new Intent(this, PasswdSetUI.class);
        intent.putExtra("password_set_type", "password_set_registe");
        startActivity(intent);
    }

    @OnClick(R.id.button_account_forget)
    public void passwdForgotClick(View v) {
        Intent intent = new Intent(this, PasswdSetUI.class);
        intent.putExtra("password_set_type", "password_set_forgot");
        startActivity(intent);
    }


    @OnClick(R.id.login_password_clear_btn)
    public void onClickClearPwd(View view){
        // view is the clear button itself; it is hidden and the password field is emptied.
        view.setVisibility(View.INVISIBLE);
        EditText passwordInput = (EditText) findViewById(R.id.login_password);
        passwordInput.setText(null);
    }


    /**
     * 登录验证和登录操作
     */
    final void validateAndLogin() {
        CharSequence account = EditTextUtils.getText(LoginUI.this, R.id.login_account);
        CharSequence password = EditTextUtils.getText(LoginUI.this, R.id.login_password);
        String accountStr = account.toString();
        String passwordStr = password.toString();
        // The emptiness check runs on the untrimmed text, so "   " passes it, trims to "", and is
        // then rejected as an invalid account.
        if (TextUtils.isEmpty(accountStr)) {
            CustomToast.show(LoginUI.this, R.string.login_accountinput_hint);
            return;
        }
        accountStr = accountStr.trim();
        if (!AppHelper.isValidPhoneNumber(accountStr)) {
            CustomToast.show(LoginUI.this, R.string.login_login_error_acount);
            return;
        }

        // The password is never trimmed, so spaces count as characters.
        if (TextUtils.isEmpty(passwordStr)) {
            CustomToast.show(LoginUI.this, R.string.login_passwordinput_hint);
            return;
        }

        // 网络不可用直接返回
        if (!NetworkUtil.isNetworkAvailable(LoginUI.this)) {
            CustomToast.show(LoginUI.this, R.string.network_state_network_notfound);
            return;
        }

        // The trimmed account, not the raw text, goes to LoginTask; the network check comes last,
        // so input errors still show while offline.
        doLogin(accountStr, passwordStr);
    }

    private void doLogin(String account, String password) {
        // Account and password are passed to the task as a two-element array, in that order.
        new LoginTask(LoginUI.this).execute(new String[]{account, password});
    }


}
