/*
 * Shows the about screen: the app version, plus a service phone number and email read from stored
 * preferences under CONF_COMMON_SERVICEPHONE and CONF_COMMON_SERVICEEMAIL. Tapping the phone row
 * opens the dialer and tapping the email row opens a mail composer. Each click handler rereads the
 * stored value when it runs rather than taking the text shown on screen.
 */
package com.evtemex.chinapost.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 关于我们
 */
public class AboutUI extends BaseUI {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Runs after setContentView, since the @OnClick handlers below name views from the about
        // layout.
        ViewInjector.inject(this);
        initViews();
    }

    private void initViews() {
        TextViewUtils.setTextResource(AboutUI.this, R.id.modules_titlebar_title, R.string.morenav_about);
        TextViewUtils.setText(AboutUI.this, R.id.framework_about_versionName_text, AppHelper.getVersionName(AboutUI.this));
        ViewUtils.show(AboutUI.this, R.id.modules_titlebar_button_left);
        loadServiceContacts();
    }

    private void loadServiceContacts() {
        String servicePhone = PreferenceStore.getString("CONF_COMMON_SERVICEPHONE", getApplicationContext());
        String serviceEmail = PreferenceStore.getString("CONF_COMMON_SERVICEEMAIL", getApplicationContext());

        // TextUtils.isEmpty is true for both null and "", so a missing stored value leaves the
        // layout's default text showing.
        if(!TextUtils.isEmpty(servicePhone)){
            TextViewUtils.setText(AboutUI.this, R.id.app_service_phone_call_text, servicePhone);
        }

        if(!TextUtils.isEmpty(serviceEmail)){
            TextViewUtils.setText(AboutUI.this, R.id.app_service_email_call_text, serviceEmail);
        }


    }

    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickGoback(View v) {
        finish();
    }

    @OnClick(R.id.app_service_phone_call)
    public void onClickPhoneCall(View v) {
        String number = PreferenceStore.getString("CONF_COMMON_SERVICEPHONE", context);
        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent();

        // ACTION_DIAL only fills the dialer with the number; the user still has to place the call.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(uri);
        startActivity(intent);
    }

    @OnClick(R.id.app_service_email_call)
    public void onClickEmailCall(View v) {
        String serviceEmail = PreferenceStore.getString("CONF_COMMON_SERVICEEMAIL", getApplicationContext());

        Intent intent = null;
        Uri uri = null;

        // If no app can handle the mailto intent, startActivity throws, and the catch shows a
        // launch-failed toast instead of letting the screen crash.
        try {
            uri = Uri.parse("mailto:" + serviceEmail);
            intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(uri);
            startActivity(intent);

        } catch (Exception e) {
            CustomToast.show(AboutUI.this, R.string.modules_commons_launchmailbox_failed);
            e.printStackTrace();
        }

    }
}
