/*
 * Decides at launch whether to enter the app directly or to run initialization first. checkInit
 * enters directly only when the user is logged in and the stored config version is 102. enterApp
 * logs display densities, starts the location service and posts a SplashRunnable after 1000 ms.
 * Otherwise startInit either shows a network-error dialog or runs an InitTask. showInitError
 * clears the preferences and shows an error dialog. goToMain opens MainActivity and finishes the
 * splash screen. createShortcut sends a launcher uninstall broadcast and then an install broadcast
 * for this activity.
 */
package com.evtemex.chinapost.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.CPApp;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.PreferenceStore;
import com.evtemex.chinapost.app.util.DeviceInfo;
import com.evtemex.chinapost.app.widget.ConfirmDialogFragment;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 启动界面
 * 
 */
public class SplashUI extends BaseUI {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 载入视图 */
        setContentView(R.layout.splash);
        /** 验证初始化 */
        checkInit();
    }
    
    /**
     * 验证初始化
     */
    private void checkInit() {
        // Any stored version other than 102 sends the app through initialization, even when the
        // user is logged in.
        int lastVersion = PreferenceStore.getConfigVersionNo(context);
        /** 判定是否已经登录成功，比对现在的App版本 */
        if (AppHelper.isLoggedIn(context) && 102 == lastVersion) {
            /** 进入 */
            enterApp();
        } else {
            /** 启动初始化 */
            startInit();
        }
    }
    
    /**
     * 初始化
     */
    private void startInit() {
        /** 初始化即需要获取数据 */
        Log.d(tag, "\u521d\u59cb\u5316APP ...");
        /** 检测网络状态 */
        if (!NetworkUtil.isNetworkAvailable(this)) {
            /** 显示提示 */
            showNetworkError();
        } else {
            /** 发送请求 */
            new InitTask(this).execute();
        }
    }
    
    /**
     * 方法说明：<br>
     * 显示错误信息<br>
     */
    void showInitError(String message) {
        // 清除首选项
        PreferenceStore.clear(context);
        if (TextUtils.isEmpty(message)) {
            // A null or empty message falls back to the generic init-error text.
            message = getString(R.string.common_init_error);
        }
        /** 显示提示信息 */
        ConfirmDialogFragment initErrorDialog = new ConfirmDialogFragment();
        Bundle initErrorArgs = new Bundle();
        initErrorArgs.putString("title", getString(R.string.modules_commons_tip));
        initErrorArgs.putString("message", message);
        initErrorDialog.setArguments(initErrorArgs);
        // This dialog gets only a positive listener.
        initErrorDialog.setPositiveListener(new CloseSplashClickListener(this));
        initErrorDialog.show(getSupportFragmentManager(), "init_error");
    }
    
    /**
     * 方法说明：<br>
     * 显示错误信息-网络不可用<br>
     */
    protected void showNetworkError() {
        /** 显示提示信息 */
        ConfirmDialogFragment networkErrorDialog = new ConfirmDialogFragment();
        Bundle networkErrorArgs = new Bundle();
        networkErrorArgs.putString("title", getString(R.string.modules_commons_tip));
        networkErrorArgs.putString("message", getString(R.string.network_state_network_notfound));
        networkErrorDialog.setArguments(networkErrorArgs);
        /** 设置事件 */
        networkErrorDialog.setPositiveListener(new OpenSettingsClickListener(this));
        // Its two buttons get the settings listener and the exit listener; both hold this
        // activity.
        networkErrorDialog.setNegativeListener(new ExitSplashClickListener(this));
        networkErrorDialog.show(getSupportFragmentManager(), "network_err");
    }
    
    final void enterApp() {
        /** 获取屏幕信息 */
        Logger.info(tag, "DensityDpi = " + DeviceInfo.getDensityDpi(context));
        // The DisplayMetrics constants are logged next to the device value for comparison.
        Logger.info(tag, "DisplayMetrics DENSITY_DEFAULT: " + DisplayMetrics.DENSITY_DEFAULT);
        Logger.info(tag, "DisplayMetrics DENSITY_HIGH: " + DisplayMetrics.DENSITY_HIGH);
        Logger.info(tag, "DisplayMetrics DENSITY_LOW: " + DisplayMetrics.DENSITY_LOW);
        Logger.info(tag, "DisplayMetrics DENSITY_MEDIUM: " + DisplayMetrics.DENSITY_MEDIUM);
        /** 启动位置服务 */
        CPApp.startLocationService(context);
        /** 1000ms延时进入APP */
        new Handler().postDelayed(new SplashRunnable(this), 1000);
    }
    
    /**
     * 去到主界面
     */
    final void goToMain() {
        /** 进入APP主界面 */
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing here keeps the splash screen out of the back stack, so Back from MainActivity
        // does not return to it.
        finish();
    }
    
    /**
     * 创建快捷方式
     */
    final void createShortcut() {
        try {
            Intent launcherIntent = new Intent();
            // The shortcut launches this splash activity as a MAIN/LAUNCHER entry.
            launcherIntent.setClassName(this, this.getClass().getName());
            launcherIntent.setAction(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK is needed because the launcher starts the shortcut from
            // outside this task.
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this,
                    AppHelper.getAppIconRes(this));
            Intent addShortcutIntent = new Intent();
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppHelper.getAppName(this));
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            // The "duplicate" extra set to false asks the launcher not to add a second copy of the
            // shortcut.
            addShortcutIntent.putExtra("duplicate", false);
            // The same intent is sent first as an uninstall and then as an install, so any older
            // shortcut with this name and target is removed before the new one is added.
            addShortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            sendOrderedBroadcast(addShortcutIntent, null);
            addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendOrderedBroadcast(addShortcutIntent, null);
        } catch (Exception e) {
            // Any failure while building or sending the broadcasts is printed and ignored, so the
            // splash flow carries on.
            e.printStackTrace();
        }
    }
    
}
