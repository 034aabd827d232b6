/*
 * The app's home screen: a banner pager that scrolls itself, a grid of apps and up to three
 * promotion rows, each filled from separate loads that onCreate starts through initViews and
 * loadData. Banner and app-icon images are downloaded by a service, one request per item. The maps
 * keyed by image URL let one finished download set the local path on every item that shares that
 * URL. Auto-scroll runs on the activity's Handler and is stopped in onPause and rescheduled in
 * onResume. Tapping an app launches it, starts its download or offers an upgrade, depending on its
 * install state.
 */
package com.evtemex.chinapost.app.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.view.TextViewUtils;
import com.evtemex.view.ViewUtils;
import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.message.model.SingleMessage;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.FiveStrings;
import com.evtemex.chinapost.app.model.Location;
import com.evtemex.chinapost.app.model.MessageInfo;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.evtemex.chinapost.app.services.CoreService;
import com.evtemex.chinapost.app.services.ImageFileDownloadService;
import com.evtemex.chinapost.app.ui.adapter.HomeAppItem;
import com.evtemex.chinapost.app.ui.adapter.HomeAppsAdapter;
import com.evtemex.chinapost.app.ui.adapter.HomeBanner;
import com.evtemex.chinapost.app.ui.adapter.HomeBannerAdapter;
import com.evtemex.chinapost.app.util.MessageParser;
import com.evtemex.chinapost.app.util.NumberUtils;
import com.evtemex.chinapost.app.util.PackageHelper;
import com.evtemex.chinapost.app.widget.ConfirmDialogFragment;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseUI {

    // views
    private ViewPager bannerPager;
	private LinearLayout dotLayout;
	/**
	 * Index of the dot now drawn as selected; selectDot reads it to reset the old dot before
	 * highlighting the new one.
	 */
	private int currentDot;
    // adapters
    private HomeBannerAdapter bannerAdapter;
    HomeAppsAdapter appAdapter;
    // receivers
	private BroadcastReceiver bannerReceiver;
    // timers
    Handler handler = new Handler();
    // runnables
    AutoScrollRunnable autoScroller = new AutoScrollRunnable(this);

	// =================================================================================================================
	// = fields
	// =================================================================================================================
    private final ArrayList<FiveStrings> actions = new ArrayList<FiveStrings>();
    /**
     * Each image URL maps to every banner that uses it, so a single download result updates all of
     * them; two banners with the same picUrl end up in one list.
     */
    private final HashMap<String, ArrayList<HomeBanner>> bannersByImageUrl = new HashMap<String, ArrayList<HomeBanner>>();
    /**
     * Same role as bannersByImageUrl, but for app icons, keyed by the URL from
     * PackageHelper.buildDownloadPath.
     */
    private final HashMap<String, ArrayList<HomeAppItem>> appsByImageUrl = new HashMap<String, ArrayList<HomeAppItem>>();
    private ViewPager.OnPageChangeListener bannerPageListener = new PageChangeListener(this);

	// =================================================================================================================
	// = methods : Override Methods
	// =================================================================================================================
	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewInjector.inject(this);

		initViews();
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so the LocalBroadcastManager no longer holds this
		// activity through its receiver.
		unregisterBannerReceiver();
		super.onDestroy();
		Logger.debug(tag, "onDestroy");
	}
	
	@Override
	public void onPause() {
		// Stops the pending scroll while the screen is hidden; onResume posts it again.
		handler.removeCallbacks(autoScroller);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first automatic scroll comes 5000 ms after the screen returns to the foreground.
		handler.postDelayed(autoScroller, 5000);
	}

	// =================================================================================================================
	// = listeners
	// =================================================================================================================

	/** 点击“更多”按钮 */
	@OnClick(value = R.id.home_apps_show_more)
	public void onClickAppItemMore(final View btn) {
		startActivity(new Intent(this, AppListUI.class));
	}
	/** 点击“设置”按钮 */
	@OnClick(value = R.id.home_nav_setup_root)
	public void onClickSettingMore(final View btn) {
		startActivity(new Intent(this, MoreUI.class));
	}
	/** 点击“优惠活动-更多”按钮 */
	@OnClick(value = R.id.home_actions_more)
	public void onClickActionsMore(final View btn) {
		startActivity(new Intent(this, ActionsListUI.class));
	}

	@OnClick(value = R.id.home_actions_action1)
	public void onClickAction1(final View btn) {
		// Indexes 0 to 2 match the three rows showActions fills, and a row is only made visible
		// when actions has an item at that index.
		onActionClicked(0);
	}

	@OnClick(value = R.id.home_actions_action2)
	public void onClickAction2(final View btn) {
		onActionClicked(1);
	}

	@OnClick(value = R.id.home_actions_action3)
	public void onClickAction3(final View btn) {
		onActionClicked(2);
	}

	// =================================================================================================================
	// = methods : Private Methods
	// =================================================================================================================
	private void initViews() {
		// The receiver is registered before any load starts, so download-result broadcasts find it
		// in place.
		registerBannerReceiver();

		bannerPager = (ViewPager) findViewById(R.id.home_banner_viewpager);
		bannerAdapter = new HomeBannerAdapter(getSupportFragmentManager());
		bannerAdapter.setListener(new ActivityCallback(this));
		bannerPager.setAdapter(bannerAdapter);
		bannerPager.setOnPageChangeListener(bannerPageListener);
		dotLayout = (LinearLayout) findViewById(R.id.home_banner_page_dotlayout);

		appAdapter = new HomeAppsAdapter(context);
		GridView gridView = (GridView) findViewById(R.id.home_apps_gridview);
		gridView.setAdapter(appAdapter);
		gridView.setOnItemClickListener(new ItemClickListener(this));

		loadData();
	}

	/**
	 * msgType "1" opens the detail screen with the whole item, and "3" opens content as a URL in
	 * WebUI. Any other value does nothing.
	 */
	private void onActionClicked(final int index) {
		// Relies on showActions having filled actions far enough for this index; the buttons for
		// missing items stay hidden.
		FiveStrings info = actions.get(index);

		if ("1".equals(info.msgType)) {
			final Intent intent = new Intent(this, ActionDetailUI.class);
			intent.putExtra("ARG_ACTION_INFO", info);
			startActivity(intent);

		} else if ("3".equals(info.msgType)) {
			Intent intent = new Intent(this, WebUI.class);
			intent.putExtra("ARG_URL", info.content);
			startActivity(intent);
		}
	}

	private void loadData() {
		// Checks for a newer version of this app in the background; its result is More's badge.
		startService(new Intent(context, CoreService.class).setAction("ACTION_QUERY_APPVERSION"));
		loadLocalApps();
		loadAds();
		loadActions();
	}
	
	private void loadLocalApps() {
		Logger.debug(tag, "从本地数据库中加载应用信息");
		new LoadTask(this).execute(new Void[0]);
	}
	
	private void loadAds() {
		// 先放入一个空的占位banner
		bannerAdapter.banners.clear();
		if (bannerAdapter.banners.isEmpty()) {
			HomeBanner banner = new HomeBanner();
			bannerAdapter.banners.add(banner);
		}
		bannerAdapter.notifyDataSetChanged();
		Logger.debug(tag, "加载广告数据...");
		
		// 检查网络
		if(!NetworkUtil.isNetworkAvailable(context)) {
			CustomToast.show(context, R.string.common_network_notfound);
			return;
		}
		
		String jsonLocation = PreferenceStore.getLocationLastInfo(context);
		// An empty stored location gives a null Location, and the request is then built without
		// position data.
		Location location = TextUtils.isEmpty(jsonLocation) ? null : Location.fromJson(jsonLocation);
		ApiRequest apiRequest = RequestBuilder.buildPullBatchMsg(location);
		new MainDataLoadTask(this).execute(new ApiRequest[] { apiRequest });	
	}
	
	private void loadActions() {
		Log.d(tag, "加载优惠活动数据...");
		
		// 检查网络
		if(!NetworkUtil.isNetworkAvailable(context)) {
			CustomToast.show(context, R.string.common_network_notfound);
			return;
		}
		
		String jsonLocation = PreferenceStore.getLocationLastInfo(context);
		Location location = TextUtils.isEmpty(jsonLocation) ? null : Location.fromJson(jsonLocation);
		
		// Only the city code is sent; it is null when no location was stored.
		ApiRequest apiRequest = RequestBuilder.buildActionsQuery(location != null ? location.cityCode : null);
		new LoadListTask(this).execute(apiRequest);
	}
	
	/**
	 * 自动滚动到下一张banner
	 * */
	final void scrollBanner() {
		if(bannerPager == null || bannerAdapter == null) {
			return;
		} else if(bannerAdapter.banners.isEmpty()) {
			return;
		}
		
		// Wraps around at the end: with 3 banners, current 2 goes back to 0 with animation, and
		// current 0 moves to 1.
		int current = bannerPager.getCurrentItem();
		Logger.debug(tag, "current = " + current + ", count = " + bannerAdapter.banners.size());
		if (current == bannerAdapter.banners.size() - 1) {
			// allows scroll-over.
			bannerPager.setCurrentItem(0, true);
		} else {
			bannerPager.setCurrentItem(current + 1);
			bannerAdapter.notifyDataSetChanged();
		}
	}
	
	private void unregisterBannerReceiver() {
		// Guards against unregistering when registerBannerReceiver never ran.
		if (bannerReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(bannerReceiver);
		}

	}
	
	private void registerBannerReceiver() {
		bannerReceiver = new ImageResultReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wisentsoft.chinapost.android.action.ACTION_DOWNLOAD_BATCH_IMAGES_CALLBACK_BROADCAST");
		// The category is added to the filter, so the callback broadcast must carry
		// CATEGORY_DEFAULT to match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(bannerReceiver, filter);
	}

	void onBannerItem(MessageInfo messageInfo) {
		// Only a SingleMessage with a non-empty eventUrl opens WebUI; a null item or any other
		// message type is ignored.
		Object message = messageInfo == null ? null : MessageParser.parseMessage(messageInfo);
		if (message instanceof SingleMessage && !TextUtils.isEmpty(((SingleMessage) message).eventUrl)) {
			Intent intent = new Intent(this, WebUI.class);
			intent.putExtra("ARG_URL", ((SingleMessage) message).eventUrl);
			startActivity(intent);
		}
	}
	
	void onBannersLoaded(List<MessageInfo> result) {
		// A null list means the load failed and an empty one means there are no ads; both keep the
		// banners already shown, such as the placeholder.
		if(result == null) {
			Logger.warn(tag, "加载广告信息失败.");
			return;
		} else if(result.isEmpty()) {
			Logger.warn(tag, "未查询到广告信息.");
			return;
		}
				
		bannerAdapter.banners.clear();
		for(MessageInfo data : result) {
			// Every message is cast to SingleMessage, so the loaded list must hold only that
			// message type.
			SingleMessage message = (SingleMessage) MessageParser.parseMessage(data);
			Logger.debug(tag, "imgUrl = " + message.picUrl);
			HomeBanner banner = new HomeBanner();
			banner.app = data;
			bannerAdapter.banners.add(banner);
			
			String imageUrl = message.picUrl;
			if (bannersByImageUrl.containsKey(imageUrl)) {
				ArrayList<HomeBanner> list = bannersByImageUrl.get(imageUrl);
				list.add(banner);
			} else {
				ArrayList<HomeBanner> list = new ArrayList<HomeBanner>();
				list.add(banner);
				bannersByImageUrl.put(imageUrl, list);
			}
			
			// A download is requested for each banner, even when its URL is already in the map.
			// Request code 5005 is used here, and 5006 for app icons.
			Intent i = new Intent(context, ImageFileDownloadService.class);
			i.setAction("com.wisentsoft.chinapost.android.action.ACTION_DOWNLOAD_BATCH_IMAGES");
			i.putExtra("ARG_IMAGEURL", imageUrl);
			i.putExtra("ARG_REQUESTCODE", 5005);
			i.putExtra("ARG_WIFI_CHECK", true);
			context.startService(i);
		}
		
		if(bannerAdapter.banners.isEmpty()) {
			HomeBanner banner = new HomeBanner();
			bannerAdapter.banners.add(banner);
		}
		bannerAdapter.notifyDataSetChanged();

		// The dots are rebuilt after the adapter changes, so their count matches the new banner
		// count.
		updateDots();
		//启动Banner自动滚动
		handler.removeCallbacks(autoScroller);
		handler.postDelayed(autoScroller, 5000);
	}
	
	/**
	 * 显示优惠活动列表到界面上
	 * */
	void showActions(List<FiveStrings> result) {
		// Every row is hidden first so rows from a longer earlier list don't stay visible; a null
		// result would throw at addAll.
		ViewUtils.hide(this, R.id.home_actions_row);
		ViewUtils.hide(this, R.id.home_actions_action1_row);
		ViewUtils.hide(this, R.id.home_actions_action2_row);
		ViewUtils.hide(this, R.id.home_actions_action3_row);

		actions.clear();
		actions.addAll(result);		
		if (!actions.isEmpty()) {
			Log.d(tag, "存在优惠活动.");
			Log.d(tag, "Action size = " + actions.size());
			int count = actions.size();
			ViewUtils.show(this, R.id.home_actions_row);
			if (count > 0) {
				FiveStrings action = actions.get(0);
				ViewUtils.show(this, R.id.home_actions_action1_row);
				TextViewUtils.setText(this, R.id.home_actions_action1, action.title);
			}
			
			if(count > 1) {
				FiveStrings action = actions.get(1);
				ViewUtils.show(this, R.id.home_actions_action2_row);
				TextViewUtils.setText(this, R.id.home_actions_action2, action.title);				
			}
			
			if(count > 2) {
				FiveStrings action = actions.get(2);
				ViewUtils.show(this, R.id.home_actions_action3_row);
				TextViewUtils.setText(this, R.id.home_actions_action3, action.title);				
			}
		}
	}
	
	void selectDot(int position) {
		// Out-of-range positions are ignored. After updateDots shrinks the layout, an old
		// currentDot such as 4 with only 2 dots gives a null child, which the null check skips.
		if((position < dotLayout.getChildCount()) && (position >= 0)) {
			View oldView = dotLayout.getChildAt(currentDot);
			if(oldView != null) {
				ImageView oldDot = (ImageView)oldView;
				oldDot.setImageResource(R.drawable.pager_dot_normal);
			}
			
			ImageView newDot = (ImageView)dotLayout.getChildAt(position);
			newDot.setImageResource(R.drawable.pager_dot_selected);
			
			currentDot = position;
		}
	}
	
	private void updateDots() {
		dotLayout.removeAllViews();
		
		int count = bannerAdapter.banners.size();
		// A single banner, including the placeholder, hides the dot row, but its one dot is still
		// created and selected.
		if(2 > count) {
			dotLayout.setVisibility(View.GONE);
		} else {
			dotLayout.setVisibility(View.VISIBLE);
		}
		for(int i = 0; i < count; i++) {
			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margins are in raw pixels, since LayoutParams values are not scaled by density.
			lp.leftMargin = 3;
			lp.rightMargin = 3;
			dot.setLayoutParams(lp);
			dot.setImageResource(R.drawable.pager_dot_normal);
			dotLayout.addView(dot);
			Logger.debug(tag, "add banner dot View");
		}
		
		selectDot(0);
	}
	
	void onImageDownloaded(String urlOfImage, String imageFileName) {
		Logger.debug(tag, "down Image callback imageFileName = " + imageFileName + ", url = " + urlOfImage);
		// A URL with no matching banner still triggers notifyDataSetChanged.
		if(bannersByImageUrl.containsKey(urlOfImage)) {
			ArrayList<HomeBanner> list = bannersByImageUrl.get(urlOfImage);
			for(HomeBanner banner : list) {
				banner.imagePath = imageFileName;
			}
		}
		bannerAdapter.notifyDataSetChanged();
	}
	/**
	 * 回显本地数据库中的应用信息
	 */
	void onAppsLoaded(List<AppInfo> apps) {
		// A null list is treated as a failed load: the grid is left as it was and no server fetch
		// follows. An empty list still clears the grid and fetches from the server.
		if (apps != null) {
			if (apps.isEmpty()) {
				Logger.warn(tag, "数据库中未查询到应用信息列表.");
			}

			Logger.debug(tag, "从本地数据库中加载应用信息个数:" + apps.size());
			appAdapter.apps.clear(); // 删除原有的Apps集合
			for (AppInfo data : apps) {
				// The entry with appId "10001" is left out of the grid; it is the same id MoreUI
				// sends in its version query.
				if(TextUtils.equals("10001", data.appId)) {
					continue;
				}
				HomeAppItem app = new HomeAppItem();
				app.app = data;
				String iconUrl = PackageHelper.buildDownloadPath(data, this.context); // 获取当前应用图标的下载地址(应用图标下载的网络地址)
				Logger.debug(tag, "AppIconUrl = " + iconUrl);
				appAdapter.apps.add(app);

				if (appsByImageUrl.containsKey(iconUrl)) {
					ArrayList<HomeAppItem> list = appsByImageUrl.get(iconUrl);
					list.add(app);
				} else {
					ArrayList<HomeAppItem> list = new ArrayList<HomeAppItem>();
					list.add(app);
					appsByImageUrl.put(iconUrl, list);
				}

				Intent i = new Intent(context, ImageFileDownloadService.class);
				i.setAction("com.wisentsoft.chinapost.android.action.ACTION_DOWNLOAD_BATCH_IMAGES");
				i.putExtra("ARG_IMAGEURL", iconUrl);
				i.putExtra("ARG_REQUESTCODE", 5006);
				i.putExtra("ARG_WIFI_CHECK", true);
				context.startService(i);
			}
			
			// Sorted once, after all items are added, using ItemTitleComparator.
			Collections.sort(appAdapter.apps, new ItemTitleComparator(this));
			
			appAdapter.notifyDataSetChanged();
			
			// The local list is shown first, then the newer list is requested from the server.
			fetchServerApps(); // 从服务器获取最新的应用信息列表
		} else {
			Logger.warn(tag, "result is null");
		}
	}

	final void onAppIconDownloaded(String urlOfImage, String imageFileName) {
		Logger.debug(tag, "down App Icon callback imageFileName = " + imageFileName + ", url = " + urlOfImage);
		if (appsByImageUrl.containsKey(urlOfImage)) {
			ArrayList<HomeAppItem> list = appsByImageUrl.get(urlOfImage);
			for (HomeAppItem app : list) {
				app.iconPath = imageFileName;
			}
		}
		appAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 从服务器获取最新的应用信息列表
	 */
	private void fetchServerApps() {
		Logger.debug(tag, "到服务器获取最新的应用信息列表.");
		ApiRequest apiRequest = RequestBuilder.buildAppListQueryDefault("3");
		new SaveDataTask(this).execute(apiRequest);
	}



	final void onAppClicked(AppInfo app) {
		// The checks run in order: a missing app shows a toast, an app that isn't installed is
		// downloaded, an installed app with a newer version offers an upgrade, and only an
		// installed, current app is launched.
		if (app == null) {
			CustomToast.showMessage(context, "应用信息不存在。");
			return;
		} else if (!PackageHelper.isInstalled(app, context)) {
			startAppDownload(app);
			return;
		} else if (PackageHelper.hasNewVersion(app, context)) {
			showUpgradeDialog(app);
			return;
		} else {
			PackageHelper.launchApp(app, context);
		}
	}

	final void checkAppUpgrade() {
		AppInfo latestApp = AppHelper.getAppInfo(context);
		if (latestApp != null) {
			Logger.debug(tag, "jsonAppInfo = "+ latestApp.toJson());
			try {
				PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				// A missing or non-numeric appVersionNo becomes 0, so it never triggers the
				// dialog. With installed versionCode 12, "15" shows the dialog and "abc" does not.
				int latestAppVersionNo = NumberUtils.parseIntegerOrDefault(latestApp.appVersionNo, 0);
				if(packageInfo.versionCode < latestAppVersionNo) {
					showSelfUpgradeDialog(latestApp);
				}
			} catch (Exception e) {
				// Any failure, such as the package lookup, is only printed, and no dialog appears.
				e.printStackTrace();
			}
		}
	}
	
	private void showSelfUpgradeDialog(AppInfo app) {
		final ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.common_app_newversion_upgrade));
		args.putString("message", app.appUpdateHint); // 显示应用更新摘要
		newFragment.setArguments(args);
		// Cancel does nothing further; confirming hands this app's info to
		// MainUpdateClickListener.
		newFragment.setNegativeListener(new NoOpClickListener(this));
		newFragment.setPositiveListener(new MainUpdateClickListener(this, app));
		newFragment.show(getSupportFragmentManager(), "main_app_upgrade_dialog");
	}
}
