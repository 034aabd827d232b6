/*
 * Turns a tap in the home app grid into its HomeAppItem by position and hands that item's app to
 * MainActivity.onAppClicked.
 */
package com.evtemex.chinapost.app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evtemex.chinapost.app.ui.adapter.HomeAppItem;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final MainActivity activity;

	ItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		HomeAppItem item = this.activity.appAdapter.apps.get(position);
		this.activity.onAppClicked(item.app);
	}
}
