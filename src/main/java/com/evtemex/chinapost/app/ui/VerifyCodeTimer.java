/*
 * Countdown timer for PasswdSetUI's verification-code resend tip: each tick writes the remaining
 * whole seconds into a text template, and when time runs out the resend tip is shown again.
 */
package com.evtemex.chinapost.app.ui;

import android.os.CountDownTimer;
import android.util.Log;

import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

class VerifyCodeTimer extends CountDownTimer {

    final PasswdSetUI activity;

    /**
     * Text whose "**" placeholder is replaced with the remaining seconds on every tick.
     */
    private final String template;

    VerifyCodeTimer(PasswdSetUI activity, long millisInFuture, long countDownInterval, String secondsTip) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.template = secondsTip;
    }

    @Override
    public void onFinish() {
        Log.d(activity.tag, "------------ onFinish");
        // When the countdown ends, the countdown text is hidden and the resend tip is shown again.
        ViewUtils.hide(activity, R.id.modules_login_register_reg_verifCode_resend_time_tip);
        ViewUtils.show(activity, R.id.modules_login_register_reg_verifCode_resend_tip);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.d(activity.tag, "-------- millisUntilFinished = " + millisUntilFinished);
        // Integer division drops the fraction, so 59400 ms remaining becomes "59" and 999 ms
        // becomes "0".
        String text = template.replace("**", String.valueOf(millisUntilFinished / 1000));
        TextViewUtils.setText(activity, R.id.modules_login_register_reg_verifCode_resend_time_tip, text);
    }

}
