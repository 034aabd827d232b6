/*
 * Cancels the login task, allowing its running work to be interrupted, when the user dismisses its
 * progress dialog by cancelling.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

/**
 * 登录对话框取消监听器
 *
 */
class LoginCancelListener implements DialogInterface.OnCancelListener {

	final LoginTask loginTask;

	LoginCancelListener(LoginTask loginTask) {
		this.loginTask = loginTask;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.loginTask.self.cancel(true);
	}
}
