/*
 * Turns a tap on the app list into a call to the owner's onAppClicked. The item is found by
 * position in adapter.apps, so that list must match the rows on screen.
 */
package com.evtemex.chinapost.app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evtemex.chinapost.app.ui.adapter.AppListItem;

class AppListItemClickListener implements AdapterView.OnItemClickListener {

    final AppListUI owner;

    AppListItemClickListener(final AppListUI owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppListItem item = owner.adapter.apps.get(position);
        owner.onAppClicked(item.app);
    }
}
