/*
 * Started service that begins a MessageNotifier fetch when it receives ACTION_GETMSG and ignores
 * every other action.
 */
package com.evtemex.chinapost.app.services;

import android.content.Intent;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.notify.MessageNotifier;

public class PushService extends BaseService {

	private void fetchMessages() {
		new MessageNotifier(context).start();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Logger.info(TAG, "--------------------------------");
		if (null == intent) {
			// A null intent carries no request, so this start is stopped.
			stopSelf(startId);
		} else if ("ACTION_GETMSG".equals(intent.getAction())) {
			fetchMessages();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
