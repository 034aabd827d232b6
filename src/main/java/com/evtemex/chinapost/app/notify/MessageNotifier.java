/*
 * Polls a configured pull-message service, then stores, dispatches and notifies the messages it
 * gets back and records how far it has read. start calls pullMessages, which reads the service URL
 * and app info and builds a batch request. It hands that request to PullTask, whose result returns
 * on the main thread into handleMessageBatch. That method saves each group's highest message id in
 * preferences, saves this app's messages to the database, sends type "4" messages to a service,
 * broadcasts a refresh, and shows one type "1" or "2" message. appInfo, userId and messageList are
 * set before the request and read again by PullTask when the response arrives.
 */
package com.evtemex.chinapost.app.notify;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.database.AppMessageDao;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.MessageInfo;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.services.SysMsgHandleService;
import com.evtemex.chinapost.app.ui.SplashUI;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class MessageNotifier {

	static final String TAG = MessageNotifier.class.getSimpleName();
	
	Context context;
	AppInfo appInfo;
	/**
	 * Passed to the request builder and later read back by PullTask as the lastIds argument, so it
	 * must hold one Pair of preference key and last id per response group, in the same order.
	 */
	List messageList = new ArrayList();
	String userId;
	
	public MessageNotifier(Context context) {
		this.context = context;
	}
	
	public static void showNotification(AppInfo app, MessageInfo msg, String customAction, Context context) {
		if(app == null || msg == null) {
			Logger.warn(TAG, "app is null or msg is null");
			return;
		}
		Logger.error(TAG, "CustomAction="+customAction);
		NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int iconId = R.drawable.ic_launcher;
		// One fixed id is used throughout, so each new message replaces the previous notification
		// instead of stacking.
		notiMgr.cancel(100000001);
		String statusBarTitle = msg.title; // 状态栏标题
		String msgTitle = app.appName; // 消息标题(app名)
		String msgBody = msg.title; // 消息内容(消息标题)
		Intent intent = null;
		// With no custom action a tap opens SplashUI as a launcher entry; otherwise an implicit
		// intent with that action is resolved.
		if (TextUtils.isEmpty(customAction)) {
			intent = new Intent(context, SplashUI.class);
			intent.setPackage(context.getPackageName());
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else {
			intent = new Intent();
			intent.setAction(customAction);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		intent.putExtra("MSG_ID", msg.msgId);
		// The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
		// its extras, so MSG_ID always names the latest message.
		PendingIntent pi = PendingIntent.getActivity(context,
				100000001, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification(iconId, statusBarTitle, System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		// Sound and vibration are added only inside the allowed hours; outside them the
		// notification is silent.
		if(isNotifyTime(context)) {
			n.defaults |= Notification.DEFAULT_SOUND;
			n.defaults |= Notification.DEFAULT_VIBRATE;
		}
		n.setLatestEventInfo(context, msgTitle, msgBody, pi);
		notiMgr.notify(100000001, n);	
	}
	
	/**
	 * lastIds and groups are parallel lists, so group i updates pair i; maxId is the sentinel
	 * meaning no id has been stored. If the lengths differ, nothing is stored, broadcast or
	 * notified.
	 */
	void handleMessageBatch(AppInfo app, List lastIds, List groups, String maxId) {
		if(lastIds.size() != groups.size()) {
			Log.e(TAG, "返回的数组与请求数组长度不一致.["+lastIds.size()+"<>"+groups.size()+"]");
			return;
		}
		MessageInfo msgToNotify = null;
		List showNotificationMsgList = new ArrayList();
		List storageMessages = new ArrayList();
		List newLastIds = new ArrayList();
		for(int i=0; i<groups.size(); i++) {
			List msgs = (List) groups.get(i);
			Pair lastIdPair = (Pair) lastIds.get(i);
			for(int j=0; j<msgs.size(); j++) {
				MessageInfo msg = (MessageInfo) msgs.get(j);
				Logger.debug(TAG, "msgId = "+msg.msgId);
				// Types "1" and "2" become notification candidates even when their app name does
				// not match.
				if(TextUtils.equals(msg.msgType, "2") || TextUtils.equals(msg.msgType, "1")) {
					showNotificationMsgList.add(msg);
				}
				// A stored id equal to maxId means none is recorded yet, so the first message id
				// replaces it. After that the larger id is kept, compared as numbers: a longer id is
				// larger, and ids of the same length compare as strings.
				if(TextUtils.equals((CharSequence) lastIdPair.second, maxId)) {
					lastIdPair = new Pair((String) lastIdPair.first, msg.msgId);
				} else {
					String lastId = (String) lastIdPair.second;
					// Example: stored "98" against incoming "100" gives lengths 2 < 3, so "100"
					// replaces it; stored "120" against "105" has equal length and "120" is
					// greater, so it is kept.
					if(lastId.length() > msg.msgId.length()
							|| lastId.length() == msg.msgId.length() && lastId.compareTo(msg.msgId) > 0) {
						// 保留已有的较大编号
					} else {
						lastIdPair = new Pair((String) lastIdPair.first, msg.msgId);
					}
				}
				// Only messages whose appName equals app.appTitle are kept; type "4" goes to the
				// service instead of the database.
				if(TextUtils.equals(app.appTitle, msg.appName)) {
					if(TextUtils.equals("4", msg.msgType)) {
						startSysMsgService(msg);
					} else {
						storageMessages.add(msg);
					}
				}
			}
			// Each group adds one pair in order, even when it had no messages, which keeps the
			// list aligned with lastIds.
			newLastIds.add(lastIdPair);
		}
		for(int i = 0; i < newLastIds.size(); i++) {
			Pair lastIdPair = (Pair) newLastIds.get(i);
			// Pairs still equal to the sentinel had no messages, so they are not written.
			if(!TextUtils.equals((CharSequence) lastIdPair.second, maxId)) {
				PreferenceStore.putPair(lastIdPair, context);
				Logger.debug(TAG, "保存最大消息编号：key["+(String) lastIdPair.first+"], value["+(String) lastIdPair.second+"]");
			}
		}
		// A failed save is only printed, and the finally block still broadcasts the refresh.
		try {
			AppMessageDao.saveMessageList(storageMessages, context);
			Logger.debug(TAG, "持久化数据个数:"+storageMessages.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sendNewMessageBroadcast();
		}
		if(!showNotificationMsgList.isEmpty()) {
			// At most one notification per batch, picked at random among the candidates.
			int index = (new Random()).nextInt(showNotificationMsgList.size());
			msgToNotify = (MessageInfo) showNotificationMsgList.get(index);
			notifyMessage(msgToNotify, app);
		}
	}

	private void startSysMsgService(MessageInfo msg) {
		Intent sysMsgService = new Intent(context, SysMsgHandleService.class);
		sysMsgService.addCategory(Intent.CATEGORY_DEFAULT);
		sysMsgService.putExtra("msg", msg);
		context.startService(sysMsgService);
	}

	/**
	 * customAction is always null here, so a tap always opens SplashUI.
	 */
	private void notifyMessage(MessageInfo msg, AppInfo app) {
		if(msg == null || app == null) {
			return;
		}
		Logger.debug(TAG, "MsgId="+msg.msgId+", AppName="+msg.appName+", MsgType="+msg.msgType);
		String customAction = null;
		Logger.debug(TAG, "通知点击触发Action="+customAction);
		try {
			// In the foreground a short vibration replaces the status-bar notification; any
			// exception is printed and swallowed.
			if (isAppInForeground()) {
				vibrate();
			} else {
				showNotification(app, msg, customAction, context);
				Logger.debug(TAG, "发出通知.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static boolean isNotifyTime(Context context) {
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// True from 08:00 to 22:59, or at any hour when the night flag is false; the flag defaults
		// to true. Example: hour 23 with the default flag gives false.
		if(23 > h && 8 <= h || !PreferenceStore.getBoolean("KEY_SETTING_NOTIFY_NIGHT_FLAG", true, context)) {
			return true;
		} else {
			return false;
		}
	}
	
	private void pullMessages() {
		Logger.debug(TAG, "开始批量拉取消息。");
		String pullUrl = PreferenceStore.getString("CONF_URL_SERVICE_PULLMESSAGE", context);
		Logger.debug(TAG, "拉取地址["+pullUrl+"]");
		if(pullUrl == null) {
			Logger.warn(TAG, "消息服务地址不存在.");
			return;
		}
		appInfo = AppHelper.getAppInfo(context);
		if(appInfo == null) {
			Logger.warn(TAG, "应消息未初始化，取消本次拉取消息。");
			return;
		}
		// When no one is logged in, userId keeps whatever value it held before, which starts as
		// null.
		if(AppHelper.isLoggedIn(context)) {
			userId = AppHelper.getUserSession(context).account;
		}
		// This sentinel must equal the maxId that PullTask passes to handleMessageBatch.
		ApiRequest request = RequestBuilder.buildPullBatchMsgWithCache(userId, "999999999999999999", context, messageList);
		new PullTask(this, pullUrl).execute(new ApiRequest[]{ request });
	}
	
	private void sendNewMessageBroadcast() {
		Intent msgRefresh = new Intent();
    	msgRefresh.setAction("ACTION_MSG_NEWMSG");
    	msgRefresh.addCategory(Intent.CATEGORY_DEFAULT);
    	// Sent through LocalBroadcastManager, so only receivers inside this process get it.
    	android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(msgRefresh);
    	Logger.error(TAG, "收到新消息.");
	}
	
	private void vibrate() {
    	Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    	vibrator.vibrate(300); 	
    }
	
	private boolean isAppInForeground() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
		ComponentName topActivity = runningTaskInfo.topActivity;
        String currentPackageName = topActivity.getPackageName();
        Logger.debug(TAG, "top packagename = "+ currentPackageName);
        // 查找本包名
        return TextUtils.equals(context.getPackageName(), currentPackageName);
	}
	
	/**
	 * Exceptions from setting up the pull are printed and swallowed.
	 */
	public void start() {
		try {
			pullMessages();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
