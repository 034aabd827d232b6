/*
 * Handles system messages passed as a MessageInfo extra, one at a time on a worker thread. Content
 * that starts with the config-update command has its config id extracted and handed to
 * ConfigFetcher; all other content is only logged.
 */
package com.evtemex.chinapost.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.model.MessageInfo;
import com.evtemex.chinapost.app.notify.ConfigFetcher;

import java.util.HashSet;
import java.util.Set;

public class SysMsgHandleService extends IntentService {
	private static final String TAG = SysMsgHandleService.class.getSimpleName();

	public SysMsgHandleService() {
		super(SysMsgHandleService.class.getName());
	}

	private void handleConfigUpdate(String content) {
		String configIdParts[] = TextUtils.split(content, ":");
		// The id is the fourth colon-separated field: "cmd:config:update:42:x" gives parts[3] =
		// "42". Later fields are ignored, and content with fewer than four fields fetches nothing.
		if (4 <= configIdParts.length) {
			String configId = configIdParts[3];
			// ConfigFetcher takes a set, but each message adds exactly one id.
			Set<String> ids = new HashSet<String>();
			ids.add(configId);
			new ConfigFetcher(this.getApplicationContext()).fetch(ids);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.info(TAG, ">>>-----------------------------------------------------");
		MessageInfo msg = (MessageInfo) intent.getSerializableExtra("msg");
		if (null != msg) {
			String id = msg.msgId;
			String appName = msg.appName;
			String content = msg.content;
			//消息内容
			Logger.warn(TAG, "MsgId=" + id + ", MsgAppName=" + appName + ", MsgContent=" + content);

			// 实现对发布命令的处理
			if (!TextUtils.isEmpty(content) && content.startsWith("cmd:config:update:")) {
				handleConfigUpdate(content);
			}

			Logger.info(TAG, "<<<-----------------------------------------------------");
		}
	}
}
