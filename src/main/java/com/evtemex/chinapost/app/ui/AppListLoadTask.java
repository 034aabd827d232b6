/*
 * Reads the app list from the local database through AppMessageDao in the background, then gives
 * it to AppListUI.showApps on the UI thread. This task shows no progress dialog and does no
 * special handling on cancel.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.chinapost.app.database.AppMessageDao;

import java.util.List;

/**
 * 任务 - 加载应用列表
 */
class AppListLoadTask extends AsyncTask<Void, Void, List> {

    final AppListUI owner;

    AppListLoadTask(final AppListUI owner) {
        this.owner = owner;
    }

    protected List loadApps(final Void... params) {
        return AppMessageDao.loadAppList(owner.context);
    }

    protected void showApps(final List appItems) {
        owner.showApps(appItems);
    }

    @Override
    protected List doInBackground(Void... params) {
        return loadApps(params);
    }

    @Override
    protected void onPostExecute(List o) {
        showApps(o);
    }
}
