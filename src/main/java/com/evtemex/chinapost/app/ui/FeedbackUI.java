/*
 * Collects feedback text and contact details and submits them for the logged-in user. Tapping the
 * right title-bar button runs its checks in order: network, login, non-blank content, then
 * non-empty trimmed contact. The first failure shows a message or opens login, and stops. Only
 * after all checks pass does submitFeedback build the request and run FeedbackSubmitTask.
 */
package com.evtemex.chinapost.app.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.view.EditTextUtils;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.model.UserProfile;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.util.StringUtils;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 意见反馈界面
 */
public class FeedbackUI extends BaseUI {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        ViewInjector.inject(this);
        initViews();
    }

    private void initViews() {
        TextViewUtils.setTextResource(FeedbackUI.this, R.id.modules_titlebar_title, R.string.feedback_title);
        TextViewUtils.setTextResource(FeedbackUI.this, R.id.modules_titlebar_button_right, R.string.feedback_submit);
        ViewUtils.show(FeedbackUI.this, R.id.modules_titlebar_button_left);

        // The right button is the submit action; its label was set from feedback_submit above.
        ViewUtils.show(FeedbackUI.this, R.id.modules_titlebar_button_right);
    }


    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickTitleGoback(View v) {
        finish();
    }

    @OnClick(R.id.modules_titlebar_button_right)
    public void onClickTitleSubmit(View v) {
        if (!NetworkUtil.isNetworkAvailable(FeedbackUI.this)) {
            CustomToast.show(this, R.string.network_state_network_notfound);
            return;
        }

        if (!AppHelper.isLoggedIn(context)) {
            // A user who is not logged in is sent to login, and the typed text is not submitted.
            gotoLogin();
            return;
        }

        // Read only after the login check, since its uid is sent with the feedback.
        UserProfile userinfo = AppHelper.getUserProfile(context);

        String content = EditTextUtils.getText(FeedbackUI.this, R.id.modules_feedback_content).toString();
        String contact = EditTextUtils.getText(FeedbackUI.this, R.id.modules_feedback_contact).toString();


        // 校验输入内容非空

        if (StringUtils.isBlank(content)) {
            // Content made only of spaces counts as blank, but accepted content is sent untrimmed.
            CustomToast toast = CustomToast.makeText(FeedbackUI.this, R.string.feedback_tip_inputcontent, Toast.LENGTH_SHORT);
            // Centred so the hint shows mid-screen rather than at the default toast position.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // 校验联系方式
        contact = StringUtils.trimToNull(contact);
        // trimToNull turns an all-whitespace contact into null, so a blank typed contact stops
        // the submit here.
        if (StringUtils.isEmpty(contact)) {
            CustomToast toast = CustomToast.makeText(FeedbackUI.this, R.string.feedback_tip_inputcontact, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        try {
            // contact is already trimmed here, so " abc " is sent as "abc".
            submitFeedback(userinfo.uid, content, contact);
        } catch (Exception e) {
            // Any exception while building or starting the task is only logged, and the user sees
            // no message.
            e.printStackTrace();
        }
    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback(String uid, CharSequence content, CharSequence contact) {
        // A new task is built for each submit.
        FeedbackSubmitTask task = new FeedbackSubmitTask(FeedbackUI.this);
        ApiRequest request = RequestBuilder.buildFeedback(uid, content, contact);
        task.execute(new ApiRequest[] { request });
    }
}
