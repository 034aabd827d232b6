/*
 * Handles a click on an update dialog button: given the update's AppInfo, it checks external
 * storage and either starts the download through MainActivity or shows a toast saying storage is
 * missing.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.util.DeviceInfo;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * The button index is ignored, so it acts the same on any button it is set on.
 */
class MainUpdateClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	private final AppInfo update;
	
	MainUpdateClickListener(MainActivity activity, AppInfo app) {
		this.activity = activity;
		this.update = app;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null update makes the click do nothing. The download needs external storage, so
		// without it the user only gets a toast.
		if (this.update != null) {
			if (!DeviceInfo.isSdCardAvailable()) {
				CustomToast.show(this.activity, R.string.common_app_externalstorage_not_found);
			} else {
				this.activity.startAppDownload(this.update);
				// Tells the user the download continues in the background.
				CustomToast.show(this.activity, R.string.update_tip_backgroup_loading);
			}
		}
	}
}
