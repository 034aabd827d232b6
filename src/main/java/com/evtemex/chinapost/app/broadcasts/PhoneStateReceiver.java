/*
 * Reacts to system broadcasts according to their action. A connectivity change is only logged and
 * a mounted storage card is ignored. A completed boot starts CoreService.
 */
package com.evtemex.chinapost.app.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.services.CoreService;

/**
 * @描述 广播接收器
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = PhoneStateReceiver.class.getSimpleName();

    public PhoneStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null. Each test below calls equals on the constant, so a null action
        // matches no branch and the method only logs it.
        String action = intent.getAction();
        Logger.debug(TAG, "Action[" + action + "]");
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {//网络状态改变
            Logger.debug(TAG, "网络发生改变");
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {// SD卡已挂载, 不做处理
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Logger.debug(TAG, "应用重启完毕.");
            // This explicit intent names CoreService, and it is started with the context this
            // receiver was given.
            Intent i = new Intent(context, CoreService.class);
            context.startService(i);
            Logger.debug(TAG, "服务启动完毕.");
        }
    }
}
