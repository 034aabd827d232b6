/*
 * Common activity base for the app's screens. It holds the application context, a progress dialog
 * that is built on first use and that the background tasks share, and helpers that switch between
 * content_container and error_container. Install and upgrade prompts use a ConfirmDialogFragment
 * whose positive button calls startAppDownload. The error panels attach retry listeners that call
 * reload. context stays null until onCreate has run, so subclasses must call super.onCreate before
 * anything reads it.
 */
package com.evtemex.chinapost.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.widget.ConfirmDialogFragment;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.evtemex.chinapost.app.widget.ProgressDialogBuilder;
import com.evtemex.view.ViewUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

/**
 * 基类：所有 UI 均从此类继承。
 */
public class BaseUI extends FragmentActivity {

    /**
     * Holds the application context, not the activity. Tasks and listeners use it for toasts and
     * system services.
     */
    protected Context context;
    protected Activity activity;

    private ProgressDialog progressDialog;

    /**
     * Simple name of the runtime subclass, so log lines name the concrete screen.
     */
    protected final String tag = this.getClass().getSimpleName();

    /**
     * 显示安装提示
     */
    protected void showInstallDialog(final AppInfo appInfo) {
        // Every "#appName#" placeholder in the resource text is replaced with appInfo.appName to
        // build the message the fragment reads from its "message" argument.
        String message = getString(R.string.common_app_item_install_dialog_message).replace("#appName#", appInfo.appName);
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialogFragment.setArguments(args);

        dialogFragment.setPositiveListener(new InstallConfirmListener(this, appInfo));
        dialogFragment.setNegativeListener(new InstallCancelListener(this));
        // The install and upgrade prompts use the same fragment tag.
        dialogFragment.show(getSupportFragmentManager(), "app_dl_confirm_dialog");
    }

    /**
     * 显示升级提示
     */
    protected void showUpgradeDialog(final AppInfo appInfo) {
        String message = getString(R.string.common_app_item_upgrade_dialog_message).replace("#appName#", appInfo.appName);
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialogFragment.setArguments(args);

        dialogFragment.setPositiveListener(new UpgradeConfirmListener(this, appInfo));
        dialogFragment.setNegativeListener(new UpgradeCancelListener(this));
        dialogFragment.show(getSupportFragmentManager(), "app_dl_confirm_dialog");
    }

    protected void startAppDownload(final AppInfo appInfo) {
        // When there is no network, a toast is shown and no download starts.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            CustomToast.show(this, R.string.common_network_notfound);
            return;
        }

        AppHelper.startDownload(appInfo, this);
        CustomToast.show(this, R.string.update_tip_backgroup_loading);
    }

    /**
     * 重新加载
     */
    public void reload() {
        Logger.verbose(tag, "reload ...");
        // This base version shows the error container and shows a toast when offline. It loads no
        // data itself.
        ViewUtils.show(this, R.id.error_container);
        if (!NetworkUtil.isNetworkAvailable(context)) {
            CustomToast.show(context, R.string.common_network_notfound);
            return;
        }
    }

    protected void gotoLogin() {
        startActivity(new Intent(this, LoginUI.class));
    }

    public ProgressDialog getProgressDialog() {
        // The dialog is created once per activity and then reused. Each task run on this screen
        // replaces its message and cancel listener in onPreExecute.
        if (null != progressDialog) return progressDialog;
        progressDialog = new ProgressDialogBuilder(this).create();
        return progressDialog;
    }

    /**
     * 显示内容布局
     */
    protected void showContent() {
        ViewUtils.show(this, R.id.content_container);
        ViewUtils.hide(this, R.id.error_container);
    }

    /**
     * 网络异常
     */
    protected void showNetworkError() {
        Logger.info(tag, "onNetworkError");
        ViewUtils.hide(this, R.id.content_container);
        ViewUtils.show(this, R.id.error_container);
        // 显示网络连接错误
        RelativeLayout container = (RelativeLayout) ViewUtils.findCast(this, R.id.error_container, RelativeLayout.class);
        // Old views are removed first, so repeated errors replace the panel instead of stacking
        // new ones.
        container.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.error_network, null);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A tap anywhere on the inflated error panel retries through reload.
        view.setOnClickListener(new NetworkRetryClickListener(this));
    }

    /**
     * 结果异常
     */
    protected void showResultError() {
        Logger.info(tag, "onResultError");
        ViewUtils.hide(this, R.id.content_container);
        ViewUtils.show(this, R.id.error_container);
        // 显示返回结果异常提示
        RelativeLayout container = (RelativeLayout) ViewUtils.findCast(this, R.id.error_container, RelativeLayout.class);
        container.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.error_result, null);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new ResultRetryClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and activity are set only after super.onCreate, so nothing should read them
        // earlier.
        context = this.getApplicationContext();
        activity = this;
    }
}
