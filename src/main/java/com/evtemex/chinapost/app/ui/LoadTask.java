/*
 * Loads the home app list off the main thread. doInBackground runs loadItems, which reads
 * AppMessageDao with the activity's context, and onPostExecute passes the resulting list to
 * MainActivity.onAppsLoaded on the UI thread.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.database.AppMessageDao;

import java.util.List;

class LoadTask extends AsyncTask {

	final MainActivity activity;

	LoadTask(MainActivity activity) {
		this.activity = activity;
	}

	protected List loadItems(Void... params) {
		return AppMessageDao.loadHomeApps(this.activity.context);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	protected void handleItems(List items) {
		this.activity.onAppsLoaded(items);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadItems((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleItems((List) result);
	}
}
