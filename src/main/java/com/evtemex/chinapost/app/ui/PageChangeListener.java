/*
 * Keeps the banner page indicator in step with the pager. Each time a page is selected,
 * MainActivity.selectDot gets its position, and scroll callbacks are ignored.
 */
package com.evtemex.chinapost.app.ui;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

	final MainActivity activity;

	PageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		this.activity.selectDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
