/*
 * Forwards each banner click from the banner fragments to the MainActivity it was built with, via
 * onBannerItem.
 */
package com.evtemex.chinapost.app.ui;

import com.evtemex.chinapost.app.model.MessageInfo;
import com.evtemex.chinapost.app.ui.fragment.OnBannerClickListener;

class ActivityCallback implements OnBannerClickListener {

	final MainActivity activity;

	ActivityCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBannerClick(MessageInfo banner) {
		this.activity.onBannerItem(banner);
	}
}
