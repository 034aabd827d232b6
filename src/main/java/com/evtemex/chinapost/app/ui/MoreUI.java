/*
 * The "More" settings screen: its rows open other screens, share text, open the official site in
 * WebUI or dial the service number. Addresses and texts come from PreferenceStore. On each resume
 * a badge appears when the stored latest version number is above the installed one, and tapping
 * update hides it and starts a version query. showLastVersionDialog and showNewVersionDialog build
 * the two possible result dialogs.
 */
package com.evtemex.chinapost.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.util.NumberUtils;
import com.evtemex.chinapost.app.widget.ConfirmDialogFragment;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.wisentsoft.chinapost.cpmas.android.R;

public class MoreUI extends BaseUI {

	/**
	 * Read only by showNewVersionDialog: when it is null or has no update hint, the default
	 * new-version text is shown.
	 */
	AppInfo latestInfo;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_ui);
		ViewInjector.inject(this);
		initTitleBar();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so the badge can appear after the stored version info changes;
		// only onClickUpdate hides it.
		showUpdateBadge();
		super.onResume();
	}

	@OnClick(R.id.modules_titlebar_button_left)
	public void onClickGobackBtn(final View btn) {
		finish();
	}

	@OnClick(R.id.modules_morenav_share_itemlist)
	public void onClickShare(final View v) {
		// The shared text is whatever is stored under this preference key and goes to shareText
		// unchanged.
		String shareInfo = PreferenceStore.getString("CONF_COMMON_CLIENT_SHARE_CONTENT", context);
		shareText(shareInfo);
	}

	@OnClick(R.id.modules_morenav_opensite_itemlist)
	public void onClicOpenWebSite(final View v) {
		String url = PreferenceStore.getString("CONF_URL_WEB_OFFICIAL_WEBSITE", MoreUI.this);
		Intent intent = new Intent(MoreUI.this, WebUI.class);
		intent.putExtra("ARG_URL", url);
		startActivity(intent);
	}

	@OnClick(R.id.modules_morenav_callservicephone_itemlist)
	public void onClickCallServicePhone(final View v) {
		String phoneNumber = PreferenceStore.getString("CONF_COMMON_SERVICEPHONE", context);
		Logger.debug(tag, "拨打客服电话:" + phoneNumber);
		Uri phoneUri = Uri.parse("tel:" + phoneNumber);
		Intent intent = new Intent();
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(phoneUri);
		startActivity(intent);
	}

	@OnClick(R.id.modules_morenav_userinfo_itemlist)
	public void onClickUserInfo(final View v) {
		startActivity(new Intent(this, UserInfoUI.class));
	}

	@OnClick(R.id.modules_morenav_changepassword_itemlist)
	public void onClickChangePassword(final View v) {
		startActivity(new Intent(this, PasswdChangeUI.class));
	}

	@OnClick(R.id.modules_morenav_feedback_itemlist)
	public void onClickFeedback(final View v) {
		startActivity(new Intent(this, FeedbackUI.class));
	}

	@OnClick(R.id.modules_morenav_about_itemlist)
	public void onClickAbout(final View v) {
		startActivity(new Intent(this, AboutUI.class));
	}

	@OnClick(R.id.morenav_softwareupdate_itemlist)
	public void onClickUpdate(final View v) {
		try {
			// The badge is hidden before the check starts. Any exception, from either step, is
			// printed and then ignored.
			ViewUtils.hide(this, R.id.modules_morenav_update_icon_itemnew);
			checkUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTitleBar() {
		TextViewUtils.setTextResource(this, R.id.modules_titlebar_title, R.string.morenav_title);
		ViewUtils.show(this, R.id.modules_titlebar_button_left);
	}

	private void showUpdateBadge() {
		AppInfo appInfo = AppHelper.getAppInfo(context);
		if (appInfo != null) {
			// Compares appLastVersionNo, whereas MainActivity compares appVersionNo. A null or
			// non-numeric value shows no badge; installed 12 against "15" shows it.
			Integer lastVersionNo = NumberUtils.parseInteger(appInfo.appLastVersionNo);
			Integer appVersionNo = AppHelper.getVersionCode(context);
			Logger.debug(tag, "LastVersionNo[" + lastVersionNo + "], AppVersionNo[" + appVersionNo + "]");
			if (lastVersionNo != null && appVersionNo < lastVersionNo) {
				findViewById(R.id.modules_morenav_update_icon_itemnew).setVisibility(View.VISIBLE);
			}
		}
	}

	final void showLastVersionDialog() {
		ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.modules_commons_tip));
		args.putString("message", getString(R.string.update_version_lastversion));
		newFragment.setArguments(args);
		// This dialog only has a confirm button, handled by EmptyMoreClickListener.
		newFragment.setPositiveListener(new EmptyMoreClickListener(this));
		newFragment.show(getSupportFragmentManager(), "query_version_last_version");
	}

	final void showNewVersionDialog() {
		String message = getString(R.string.update_version_newUpdate);
		if (latestInfo != null && latestInfo.appUpdateHint != null) { // 显示应用更新摘要
			message = latestInfo.appUpdateHint;
		}
		ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.modules_commons_tip));
		args.putString("message", message);
		newFragment.setArguments(args);
		newFragment.setPositiveListener(new UpdateClickListener(this));
		newFragment.setNegativeListener(new CancelMoreClickListener(this));
		newFragment.show(getSupportFragmentManager(), "query_version_new_version");
	}
	
	private void shareText(String shareInfo) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.common_share_title));
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfo);
		// FLAG_ACTIVITY_NEW_TASK is set on the inner send intent, and the chooser wraps it under
		// the same title.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(shareIntent, getText(R.string.common_share_title)));
	}

	private void checkUpdate() {
		// Without a network only a toast is shown; otherwise the version query for app id "10001"
		// runs in VersionCheckTask.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			CustomToast.show(this, R.string.network_state_network_notfound);
		} else {
			ApiRequest apiRequest = RequestBuilder.buildAppVersionQueryDefault("10001");
			new VersionCheckTask(MoreUI.this).execute(apiRequest);
		}
	}
}
