/*
 * Lists action entries in a list view and shows each entry's title and time. Callers fill the list
 * through getItems(), because the adapter never adds to it. Each element must be an
 * ActionItemHolder.
 */
package com.evtemex.chinapost.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtemex.chinapost.app.model.FiveStrings;
import com.evtemex.view.ViewUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.ArrayList;
import java.util.List;

public class ActionsAdapter extends BaseAdapter {

	/**
	 * This is a raw list, and getView casts each element to ActionItemHolder, so an element of any
	 * other type throws ClassCastException.
	 */
	private final List items = new ArrayList();
	private LayoutInflater inflater;

	public ActionsAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public List getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			// A row is inflated only when the list view has no recycled view to reuse.
			view = this.inflater.inflate(R.layout.actions_ui_item, null);
		}

		ActionItemHolder holder = (ActionItemHolder) this.items.get(position);
		FiveStrings action = holder.action;

		TextView title = (TextView) ViewUtils.findCast(view, R.id.actions_ui_item_title_textview, TextView.class);
		TextView time = (TextView) ViewUtils.findCast(view, R.id.actions_ui_item_time_textview, TextView.class);

		// Only the title and time of the action are shown.
		title.setText(action.title);
		time.setText(action.time);

		return view;
	}
}
