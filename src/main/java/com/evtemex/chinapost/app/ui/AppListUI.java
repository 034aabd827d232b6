/*
 * Lists apps with their icons and opens the tapped one or offers to install it. showApps builds a
 * row for each app except appId 10001 and files it in downloadingImages under its icon URL. It
 * then asks ImageFileDownloadService to fetch that URL and sorts the rows by name with the Chinese
 * collator. When the callback broadcast arrives, AppListImageResultReceiver passes the URL and
 * file path to onImageDownloaded, which sets the path on every row waiting on that URL. The
 * receiver is registered in initViews before loading starts and removed in onDestroy.
 */
package com.evtemex.chinapost.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.services.ImageFileDownloadService;
import com.evtemex.chinapost.app.ui.adapter.AppListAdapter;
import com.evtemex.chinapost.app.ui.adapter.AppListItem;
import com.evtemex.chinapost.app.util.PackageHelper;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 应用列表
 */
public class AppListUI extends BaseUI {

    /**
     * Kept so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver receiver;

    //正在下载的图片
    private final HashMap downloadingImages = new HashMap();


    AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applist_ui);
        ViewInjector.inject(this);

        initViews();

    }

    /**
     * Runs for each callback broadcast that has a non-null path. Every row listed under imageURL
     * gets the file path; for example, if rows A and B share URL U, one result for U fills both
     * icons. An unknown URL changes no row but still refreshes the list.
     */
    void onImageDownloaded(String imageURL, String imageFileName) {

        Logger.error(tag, "down Image callback imageFileName = " + imageFileName + ", url = " + imageURL);


        //填充图片
        if (downloadingImages.containsKey(imageURL)) {
            ArrayList downloadingItems = (ArrayList) downloadingImages.get(imageURL);
            Iterator itor = downloadingItems.iterator();
            while (itor.hasNext()) {
                AppListItem item = (AppListItem) itor.next();
                item.iconPath = imageFileName;

            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initViews() {

        // Registered before loadApps so the receiver is already listening before this screen
        // requests any download.
        registerReceiver();

        TextViewUtils.setTextResource(AppListUI.this, R.id.modules_titlebar_title, R.string.applist_ui_title);
        ViewUtils.show(AppListUI.this, R.id.modules_titlebar_button_left);

        ListView listView = (ListView) this.findViewById(R.id.applist_ui_listview);
        adapter = new AppListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AppListItemClickListener(AppListUI.this));
        loadApps();

    }

    private void loadApps() {
        new AppListLoadTask(AppListUI.this).execute();
    }


    void showApps(List apps) {

        // A null list leaves the current rows as they are.
        if (apps == null) {
            return;
        }
        // Clearing drops the old rows, so each call rebuilds the list.
        adapter.apps.clear();
        for (Object appObj : apps) {
            AppInfo app = (AppInfo) appObj;
            // TextUtils.equals is null-safe; the app with id 10001 gets no row and no icon
            // download.
            if (TextUtils.equals("10001", app.appId)) {
                continue;
            }
            AppListItem item = new AppListItem();
            item.app = app;

            // 生成图片下载URL
            String imageURL = PackageHelper.buildDownloadPath(app, this.context);
            Logger.error(tag, "AppIconUrl = " + imageURL);

            adapter.apps.add(item);


            //同一图片地址的条目放在一起
            if (downloadingImages.containsKey(imageURL)) {
                // A URL already seen gets this row added to its list, so one download result fills
                // every row that shares it; the map key is the URL and the value is an ArrayList
                // of AppListItem.
                ArrayList newList = (ArrayList) downloadingImages.get(imageURL);
                newList.add(item);
            } else {
                //新的图片地址
                ArrayList newItems = new ArrayList();
                newItems.add(item);
                downloadingImages.put(imageURL, newItems);
            }

            // A service request is sent for each kept row, so a URL shared by two rows is
            // requested twice.
            Intent intent = new Intent(this.context, ImageFileDownloadService.class);
            intent.setAction("com.wisentsoft.chinapost.android.action.ACTION_DOWNLOAD_BATCH_IMAGES");
            intent.putExtra("ARG_IMAGEURL", imageURL);
            intent.putExtra("ARG_REQUESTCODE", 1002);
            intent.putExtra("ARG_WIFI_CHECK", true);
            this.context.startService(intent);
        }

        // Sorting happens after all rows are added and before the single notify, so the list first
        // appears in name order.
        Collections.sort(adapter.apps, new AppNameComparator(AppListUI.this));

        adapter.notifyDataSetChanged();
    }

    /**
     * 应用点击事件
     */
    final void onAppClicked(AppInfo app) {
        // Apps that are not installed go to the install dialog; installed ones are started
        // directly.
        if (!PackageHelper.isInstalled(app, context)) {
            showInstallDialog(app);
        } else {
            PackageHelper.launchApp(app, context);
        }
    }


    @OnClick(R.id.modules_titlebar_button_left)
    public void onClickGoback(View v) {
        finish();
    }

    private void registerReceiver() {

        receiver = new AppListImageResultReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wisentsoft.chinapost.android.action.ACTION_DOWNLOAD_BATCH_IMAGES_CALLBACK_BROADCAST");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // LocalBroadcastManager delivers only broadcasts sent inside this process, and the filter
        // matches only the batch-image callback action.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                filter);
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown so that no callback reaches a destroyed screen.
        unregisterReceiver();
        super.onDestroy();
        Logger.error(tag, "onDestroy");
    }


    static final class AppListImageResultReceiver extends BroadcastReceiver {

        /**
         * Held strongly until the receiver is unregistered in onDestroy.
         */
        private AppListUI queryUI;

        public AppListImageResultReceiver(AppListUI queryUI) {
            this.queryUI = queryUI;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.wisentsoft.chinapost.android.action.ACTION_DOWNLOAD_BATCH_IMAGES_CALLBACK_BROADCAST".equals(action)) {
                String url = intent.getStringExtra(ImageFileDownloadService.ARG_RESULT_IMAGEURL);
                String path = intent.getStringExtra(ImageFileDownloadService.ARG_IMAGEPATH);
                // A broadcast without a path is ignored, so those rows keep their previous icon
                // path.
                if (path != null) {
                    queryUI.onImageDownloaded(url, path);
                }
            }
        }
    }

    class AppNameComparator implements Comparator {

        private BaseUI ui;

        public AppNameComparator(BaseUI ui) {
            this.ui = ui;
        }

        public int compare(Object lhs, Object rhs) {

            AppListItem appItem = (AppListItem) lhs;
            AppListItem appItem2 = (AppListItem) rhs;

            // 按中文排序规则比较应用名称
            Collator collator = Collator.getInstance(Locale.CHINA);
            // Returns a negative, zero or positive value as the first name sorts before, equal to,
            // or after the second.
            return collator.compare(appItem.app.appName, appItem2.app.appName);
        }
    }

    final class AppListItemClickListener implements AdapterView.OnItemClickListener {

        private BaseUI ui;

        public AppListItemClickListener(BaseUI ui) {
            this.ui = ui;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items that are not an AppListItem are ignored.
            Object itemObj = parent.getItemAtPosition(position);
            if (itemObj instanceof AppListItem) {
                AppListItem item = (AppListItem) itemObj;
                AppInfo clicked = item.app;
                onAppClicked(clicked);
            }
        }
    }
}
