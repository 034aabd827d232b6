/*
 * Sets a password either while registering or after a forgotten password, chosen by the intent
 * extra "password_set_type". onCreate calls loadSetType, which sets the title and calls initViews,
 * which shows or hides the region area and opens the phone-verification tab through switchTab.
 * Requesting a code stores the checked phone number in phoneNumber, which a resend and the final
 * submit both reuse. The submit checks the code and the password fields, then sends a registration
 * or a reset depending on setType. The back button and the back key ask for confirmation on every
 * tab except completion.
 */
package com.evtemex.chinapost.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.util.StringUtils;
import com.evtemex.chinapost.app.widget.ConfirmDialogFragment;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 注册或者忘记密码设置密码
 * 
 * 初始化步骤：
 * 
 * 1. 在<code>loadSetType()</code>载入设置类型并设置标题栏，如果无效，结束后续逻辑 2. 在<code>initViews()</code>
 * 初始化视图
 * 
 */
public class PasswdSetUI extends BaseUI {
    
    /** 选择的地区编码 */
    private String provinceCode;
    /**
     * Filled only by onActivityResult for request code 2002; the service-number refresh needs all
     * three codes to be non-blank.
     */
    private String cityCode;
    private String countyCode;
    /**
     * Null until a valid number passes onClickGetVerifyCode; a resend and the final submit both
     * read it from here.
     */
    private String phoneNumber;
    
    /** 设置密码类型 */
    String setType;
    /** 选项卡 */
    private TextView currentTab;
    /**
     * Null until the first switchTab; handleBack reads its id without checking for null.
     */
    View currentTabContent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        ViewInjector.inject(this);
        /** 载入设置类型 */
        loadSetType();
    }
    
    /** 切换选项卡 */
    void switchTab(int contentId, int tabId) {
        /** 置空前一个状态 */
        if (currentTab != null) {
            // The previous tab goes back to green before the newly found tab is coloured, so only
            // one tab looks selected.
            currentTab.setTextColor(getResources().getColor(R.color.color_green_1));
        }
        /** 设置当前 */
        currentTab = (TextView) findViewById(tabId);
        // The selected tab is drawn in opaque black, and the previous tab goes back to the
        // green colour.
        currentTab.setTextColor(Color.BLACK);
        
        /** 置空前一个状态 */
        if (currentTabContent != null) {
            // Hiding the old content before showing the new keeps exactly one tab content visible;
            // passing the same id twice hides the view and then shows it again.
            currentTabContent.setVisibility(View.GONE);
        }
        /** 设置当前 */
        currentTabContent = findViewById(contentId);
        currentTabContent.setVisibility(View.VISIBLE);
    }
    
    /** 载入设置类型 */
    private void loadSetType() {
        // Without the extra, setType is null and nothing below runs: the title is not set, no tab
        // is shown and currentTabContent stays null.
        setType = getIntent().getStringExtra("password_set_type");
        if (setType != null) {
            if ("password_set_registe".equals(setType)) {
                /** 标题 */
                TextViewUtils.setTextResource(this, R.id.modules_titlebar_title, R.string.registe_setpassword_title);
            } else if ("password_set_forgot".equals(setType)) {
                /** 标题 */
                TextViewUtils.setTextResource(this, R.id.modules_titlebar_title, R.string.forgot_setpassword_title);
            }
            // A non-null type that matches neither value still shows the back button and runs
            // initViews, but keeps the default title.
            ViewUtils.show(this, R.id.modules_titlebar_button_left);
            /** 初始化视图 */
            initViews();
        }
    }
    
    /** 初始化视图 */
    private void initViews() {
        Logger.debug(tag, "\u521d\u59cb\u5316\u754c\u9762");
        // Registration shows the region picker and forgot-password hides it; both end on the
        // phone-verification tab.
        if ("password_set_registe".equals(setType)) {
            TextViewUtils.setTextResource(this, R.id.modules_login_register_navigationbar_complete,
                    R.string.registe_complete);
            ViewUtils.show(this, R.id.registeorforgot_passwdsetting_region_area);
            Logger.debug(tag, "\u521d\u59cb\u5316\u6ce8\u518c\u754c\u9762.");
        } else if ("password_set_forgot".equals(setType)) {
            TextViewUtils.setTextResource(this, R.id.modules_login_register_navigationbar_complete,
                    R.string.forgot_complete);
            ViewUtils.hide(this, R.id.registeorforgot_passwdsetting_region_area);
            Logger.debug(tag, "\u521d\u59cb\u5316\u627e\u56de\u5bc6\u7801\u754c\u9762.");
        }
        /** 设置当前选项卡 */
        switchTab(R.id.modules_login_register_tabcontent_verifyphone, R.id.modules_login_register_navigationbar_verifyphone);
    }
    
    final void startResendCountdown() {
        /** 获取倒计时提示文本 */
        String tip = PasswdSetUI.this
                .getString(R.string.registeorforgot_verifCode_resend_time_tip);
        // The tip view is made visible before the timer starts; the timer gets the activity, 30000
        // and 1000, and the tip text.
        ViewUtils.show(PasswdSetUI.this, R.id.modules_login_register_reg_verifCode_resend_time_tip);
        new VerifyCodeTimer(
                PasswdSetUI.this,
                30000, 1000, tip).start();
    }
    
    /** 返回 */
    private void handleBack() {
        /** 判断是否需要提示 */
        if (R.id.modules_login_register_tabcontent_complete == currentTabContent.getId()) {
            // On the completion tab there is nothing left to lose, so the screen closes without
            // asking.
            finish();
        } else {
            showCancelDialog();
        }
    }
    
    /** 返回键事件 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on every tab except completion, so the default finish happens only
        // there, or when no tab is shown (no type extra). Other keys always fall through to the
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && currentTabContent != null
                && R.id.modules_login_register_tabcontent_complete != currentTabContent.getId()) {
            showCancelDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /** 放弃密码设置提示 */
    private void showCancelDialog() {
        /** 显示取消对话框 */
        ConfirmDialogFragment cancelDialog = new ConfirmDialogFragment();
        // The title and message reach the dialog through its arguments under the keys "title" and
        // "message".
        Bundle cancelArgs = new Bundle();
        cancelArgs.putString("title", getString(R.string.modules_commons_tip));
        cancelArgs.putString("message", getString(R.string.registeorforgot_cancel_confirm));
        cancelDialog.setArguments(cancelArgs);
        /** 设置点击事件 */
        cancelDialog.setPositiveListener(new FinishPasswdClickListener(this));
        cancelDialog.setNegativeListener(new EmptyPasswdClickListener(this));
        /** 显示对话框 */
        cancelDialog.show(getSupportFragmentManager(), "cancel_set_password");
    }
    
    /**
     * 选择返回事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(tag, "requestCode[" + requestCode + "], resultCode[" + resultCode + "]");
        // Only request code 2002 is handled; any other code is logged and ignored.
        switch (requestCode) {
        case 2002:
            // Data is read only on RESULT_OK, so a cancelled pick keeps the codes chosen earlier.
            if (Activity.RESULT_OK == resultCode) {
                String provinceCode = data.getStringExtra("provinceCode");
                String provinceName = data.getStringExtra("provinceName");
                String cityCode = data.getStringExtra("cityCode");
                String cityName = data.getStringExtra("cityName");
                String countyCode = data.getStringExtra("countyCode");
                String countyName = data.getStringExtra("countyName");
                
                // The codes are kept for the service-number check, while the names are only shown.
                this.provinceCode = provinceCode;
                this.cityCode = cityCode;
                this.countyCode = countyCode;
                // Province "A", city "B" and county "C" show as "A/B/C"; a missing name appears as
                // "null" in the text.
                TextViewUtils.setText(this, R.id.registeorforgot_passwdsetting_region, "" + provinceName +
                        "/" + cityName + "/" + countyName);
            }
            break;
        default:
            break;
        }
    }
    
    /** 返回 */
    @OnClick(value = R.id.modules_titlebar_button_left)
    public void onClickGoback(View view) {
        handleBack();
    }
    
    /** 选择地区 */
    @OnClick(value = R.id.registeorforgot_passwdsetting_region_area)
    public void onClickSeletedRegion(View view) {
    }
    
    /** 刷新业务受理号 */
    @OnClick(value = R.id.registeorforgot_passwdsetting_refresh_serviceno)
    public void onClickRefreshServiceNo(View view) {
        // If any of the three region codes is blank, a hint is shown and nothing more happens.
        if (StringUtils.isBlank(provinceCode) || StringUtils.isBlank(cityCode) || StringUtils.isBlank(countyCode)) {
            CustomToast.show(context, R.string.registeorforgot_serviceno_refresh_tip);
            return;
        }
        
    }
    
    /** 获取验证码 */
    @OnClick(value = R.id.modules_login_register_reg_phoneverify_app_getVerifCode)
    public void onClickGetVerifyCode(View view) {
        /** 获取电话号码 */
        String phone = ((EditText) findViewById(R.id.modules_login_register_reg_input_phonetext)).getText().toString();
        /** 效验电话号码 */
        if (null == phone || !AppHelper.isValidPhoneNumber(phone)) {
            // A null or invalid number shows the account-error toast and no code is requested.
            CustomToast.show(this, R.string.login_login_error_acount);
            return;
        }
        // The number is saved before the network check, so it stays stored even when the request
        // is then refused for being offline.
        phoneNumber = phone;
        /** 检查网络状态 */
        if (!NetworkUtil.isNetworkAvailable(this)) {
            CustomToast.show(this, R.string.network_state_network_notfound);
            return;
        }
        /** 获取验证码 */
        requestVerifyCode(setType, phone);
    }
    
    /** 重新获取验证码 */
    @OnClick(value = R.id.modules_login_register_reg_verifCode_resend_tip)
    public void onClickReSendVerifyCode(View view) {
        /** 隐藏重新获取文本 */
        view.setVisibility(View.GONE);
        /** 重新获取验证码 */
        requestVerifyCode(setType, phoneNumber);
    }
    
    /** 验证码获取异步发送 */
    private void requestVerifyCode(String verificationType, String phoneNumber) {
        /** 构造请求 */
        ApiRequest request = RequestBuilder.buildVerificationCode(verificationType, phoneNumber);
        /** 向服务器发送 */
        new PasswdSetTask(this).execute(request);
    }
    
    /** 完成 */
    @OnClick(value = R.id.modules_login_register_navigationbar_complete)
    public void onClickComplete(View view) {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a LoginUI already in the task to the front instead
        // of stacking a new one; this screen then finishes.
        Intent intent = new Intent(this, LoginUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
    
    /** 完成密码重置 */
    @OnClick(value = R.id.modules_login_register_reg_passwdsetting_verifyphone)
    public void onClickPasswdSetSubmit(View view) {
        // The checks run in the order code, password, repeat, match, network; the first one that
        // fails shows its toast and returns.
        EditText verifyCodeEdit = (EditText) this.findViewById(R.id.modules_login_register_reg_passwdsetting_verifycode);
        EditText passwordEdit = (EditText) this.findViewById(R.id.modules_login_register_reg_passwdsetting_password);
        EditText password_againEdit = (EditText) this
                .findViewById(R.id.modules_login_register_reg_passwdsetting_password_again);
        
        /** 获取值 */
        String verifyCode = verifyCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String password_again = password_againEdit.getText().toString();
        
        /** 判定是否为空 */
        if (TextUtils.isEmpty(verifyCode)) {
            CustomToast.show(this, R.string.registeorforgot_input_hint_verifycode);
            return;
        }
        /** 判定输入的验证码正确性 */
        if (8 < verifyCode.length()) {
            // Codes longer than 8 characters are refused; for example, 9 characters fail, while
            // anything from 1 to 8 passes.
            CustomToast.show(this, R.string.registeorforgot_input_hint_verifycode_error);
            return;
        }
        
        /** 判定是否为空 */
        if (TextUtils.isEmpty(password)) {
            CustomToast.show(this, R.string.registeorforgot_input_hint_password);
            return;
        } else if (6 > password.length() || 16 < password.length()) {
            // The length must lie between 6 and 16; for example, 5 or 17 characters fail with the
            // same toast, while 6 and 16 pass.
            CustomToast.show(this, R.string.registeorforgot_input_hint_password_tooShort);
            return;
        }
        
        /** 判定是否为空 */
        if (TextUtils.isEmpty(password_again)) {
            CustomToast.show(this, R.string.registeorforgot_input_hint_password_again);
            return;
        }
        
        // String.equals is exact and case-sensitive, so "Abc123" and "abc123" do not match.
        if (!password.equals(password_again)) {
            CustomToast.show(this, R.string.registeorforgot_input_hint_password_again_error);
            return;
        }
        
        if (!NetworkUtil.isNetworkAvailable(this)) {
            CustomToast.show(this, R.string.common_network_notfound);
            return;
        }
        
        // Only registration needs a non-blank service number. A type that matches neither value
        // passes every check but sends nothing.
        if ("password_set_registe".equals(setType)) {
            String serviceNo = ((EditText) this.findViewById(R.id.modules_login_register_reg_passwdsetting_serviceNo))
                    .getText().toString();
            if (StringUtils.isBlank(serviceNo)) {
                CustomToast.show(this, R.string.registeorforgot_serviceno_input_tip_error);
                return;
            }
            
            /** 向服务器注册 */
            submitRegister(phoneNumber, verifyCode, password_again, serviceNo);
        } else if ("password_set_forgot".equals(setType)) {
            /** 重置密码 */
            submitForgotPassword(phoneNumber, verifyCode, password_again);
        }
        
    }
    
    /** 提交注册 */
    private void submitRegister(String phoneNumber, String verifyCode, String password, String serviceNo) {
        // The registration request carries the phone, code, password and service number, and runs
        // in a PasswdCompleteTask.
        ApiRequest request = RequestBuilder.buildRegister(phoneNumber, verifyCode, password, serviceNo);
        new PasswdCompleteTask(this).execute(request);
    }
    
    /** 提交找回密码 */
    private void submitForgotPassword(String phoneNumber, String verifyCode, String password) {
        // A reset sends no service number and runs in a ForgotCompleteTask.
        ApiRequest request = RequestBuilder.buildPasswordReset(phoneNumber, verifyCode, password);
        new ForgotCompleteTask(this).execute(request);
    }
    
}
