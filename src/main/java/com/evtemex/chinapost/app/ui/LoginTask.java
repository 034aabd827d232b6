/*
 * Runs the login sequence in the background behind a cancellable progress dialog. onPreExecute
 * shows the dialog and ties its cancel to this task. doLogin sends the login request; only if that
 * returns code "00" does it parse the session, request the user profile and, when that also
 * returns "00", save both. handleLoginResult dismisses the dialog and, unless the task was
 * cancelled, shows a toast on failure or sets RESULT_OK and finishes the login screen on success.
 * Cancelling closes the ApiClient.
 */
package com.evtemex.chinapost.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.model.UserProfile;
import com.evtemex.chinapost.app.model.UserSession;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.notify.JsonParser;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 异步登录方式
 *
 */
class LoginTask extends AsyncTask {

	final LoginUI loginUI;
	/**
	 * Gives LoginCancelListener a handle on this task so it can cancel it.
	 */
	AsyncTask self = this;
	private ApiClient serviceClient = new ApiClient("https://services.example:9710/ms/services");

	LoginTask(LoginUI loginUI) {
		this.loginUI = loginUI;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.serviceClient.close();
	}

	@Override
	protected void onPreExecute() {
		ProgressDialog dialog = this.loginUI.getProgressDialog();
		dialog.setMessage(R.string.login_logining_progress);
		dialog.setOnCancelListener(new LoginCancelListener(this));
		dialog.show();
	}

	protected void updateProgress(String... values) {
		this.loginUI.getProgressDialog().setMessage(values[0]);
	}

	/**
	 * Expects params[0] as the username and params[1] as the password. It returns null when a
	 * request gets no response, the failing response when a code is not "00", or the profile
	 * response on full success.
	 */
	protected ApiResponse doLogin(String... params) {
		ApiResponse result = null;

		String username = params[0];
		String password = params[1];

		ApiRequest request = RequestBuilder.buildLogin(username, password);
		ApiResponse response = serviceClient.send(request);
		if (response == null) {
			result = response;
		} else {
			if (!"00".equals(response.result)) {
				result = response;
			} else {
				// The parsed session is needed to build the profile request, but it is saved only
				// after the profile also loads.
				UserSession session = JsonParser.parseLoginInfo(username, response.response, this.loginUI.context);
				// load profile
				request = RequestBuilder.buildUserInfoLoad(session);
				ApiResponse profileResponse = serviceClient.send(request);
				if (profileResponse == null) {
					result = profileResponse;
				} else {
					if (!TextUtils.equals("00", profileResponse.result)) {
						result = profileResponse;
					} else {
						UserProfile profile = JsonParser.parseUserProfile(profileResponse.response);
						AppHelper.saveUserSession(session, this.loginUI.context);
						AppHelper.saveUserProfile(profile, this.loginUI.context);
						result = profileResponse;
					}
				}
			}
		}

		return result;
	}

	protected void handleLoginResult(ApiResponse result) {
		loginUI.getProgressDialog().dismiss();
		// A cancelled task still has its dialog dismissed, but it shows no toast and sets no
		// result.
		if (isCancelled())
			return;

		if (result == null) {
			CustomToast.show(this.loginUI.context, R.string.modules_commons_result_login_failed);
		}
		else {
			// A non-"00" code shows the server's resultDesc text instead of the fixed login-failed
			// message.
			if (!TextUtils.equals("00", result.result)) {
				CustomToast.showMessage(this.loginUI.context, result.resultDesc);
			} else {
				Intent intent = new Intent();
				this.loginUI.setResult(Activity.RESULT_OK, intent);
				this.loginUI.finish();
				try {
					UserProfile profile = AppHelper.getUserProfile(this.loginUI.context);
					UserSession session = AppHelper.getUserSession(this.loginUI.context);

					Logger.error(this.loginUI.tag, "guid = " + profile.guid);
					Logger.error(this.loginUI.tag, "ulId = " + session.ulId);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return doLogin((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleLoginResult((ApiResponse) result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((String[]) values);
	}
}
