package com.evtemex.chinapost.app.ui;

import android.support.v4.view.bn;

class PageChangeListener implements bn {

	final MainActivity activity;

	PageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Only this callback acts; it passes the position to selectDot.
	 */
	@Override
	public void a(int position) {
		this.activity.selectDot(position);
	}

	@Override
	public void b(int position) {
	}
}
