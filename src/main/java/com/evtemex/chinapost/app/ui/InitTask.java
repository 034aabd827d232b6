/*
 * Runs the splash-screen startup sequence off the UI thread. It sends three requests in order over
 * one ApiClient: device config, then the latest app version, then the app list, and each later
 * request needs the deviceId parsed from the config reply. Nothing is saved until all three
 * replies carry "00"; then the config, the app info and the app list are stored together.
 * handleResult hides the progress view and either shows an init error or creates the shortcut and
 * enters the app. Cancelling the task closes the client.
 */
package com.evtemex.chinapost.app.ui;

import android.os.AsyncTask;

import com.evtemex.view.ViewUtils;
import com.evtemex.chinapost.app.AppHelper;
import com.evtemex.chinapost.app.database.AppMessageDao;
import com.evtemex.chinapost.app.model.AppInfo;
import com.evtemex.chinapost.app.model.ParamHolder;
import com.evtemex.chinapost.app.net.http.ApiClient;
import com.evtemex.chinapost.app.net.http.ApiRequest;
import com.evtemex.chinapost.app.net.http.ApiResponse;
import com.evtemex.chinapost.app.notify.JsonParser;
import com.evtemex.chinapost.app.notify.RequestBuilder;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.List;

class InitTask extends AsyncTask<Void, Void, ApiResponse> {

    final SplashUI activity;
    private SplashUI splash;
    private ApiClient client;

    InitTask(SplashUI activity) {
        this.client = new ApiClient();
        // Both fields refer to the same SplashUI; splash is used for the progress view and
        // activity for everything else.
        this.activity = splash = activity;
    }

    @Override
    protected void onPreExecute() {
        ViewUtils.show(splash, R.id.splash_progress);
    }

    protected ApiResponse initInBackground(Void... params) {
        // result stays null if any request returns null or the config reply has no device id, and
        // handleResult reports that as the generic init error.
        ApiResponse result = null;
        // 参数查询
        ApiRequest configRequest = RequestBuilder.buildConfigInit(activity.context);
        ApiResponse configResponse = this.client.send(configRequest);
        if (configResponse != null) {
            if (!"00".equals(configResponse.result)) {
                // A reply with a code other than "00" stops the chain and becomes the result, so
                // handleResult shows that reply's resultDesc.
                result = configResponse;
            } else {
                ParamHolder config = JsonParser.parseDeviceConfig(configResponse.response);
                // An unparseable config reply returns null, which handleResult turns into the
                // generic init error.
                if (config == null) {
                    return result;
                }
                // 最新版本查询
                ApiRequest versionRequest = RequestBuilder.buildAppVersionQuery("10001", config.deviceId);
                ApiResponse versionResponse = this.client.send(versionRequest);
                if (versionResponse != null) {
                    if (!"00".equals(versionResponse.result)) {
                        // For example, if config returns "00" but this reply returns "01", it
                        // becomes the result, nothing is saved and its resultDesc is shown.
                        result = versionResponse;
                    } else {
                        AppInfo appInfo = JsonParser.parseAppInfo(versionResponse.response);
                        // 应用列表查询
                        ApiRequest appListRequest = RequestBuilder.buildAppListQuery("3", config.deviceId);
                        ApiResponse appListResponse = this.client.send(appListRequest);
                        if (appListResponse != null) {
                            if (!"00".equals(appListResponse.result)) {
                                result = appListResponse;
                            } else {
                                List appInfoList = JsonParser.parseAppInfoList(appListResponse.response);

                                // All three saves run only after every reply returned "00", so a
                                // failure part-way leaves the stored data unchanged.
                                AppHelper.saveConfig(config, activity.context);
                                AppHelper.saveAppInfo(appInfo, activity.context);
                                AppMessageDao.saveAppList(appInfoList, activity.context);

                                // Returning the successful app-list reply gives handleResult a
                                // "00" code, which is what lets the app start.
                                result = appListResponse;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    protected void handleResult(ApiResponse response) {
        ViewUtils.hide(splash, R.id.splash_progress);
        if (response == null) {
            activity.showInitError(activity.getString(R.string.common_init_error));
        } else if (!"00".equals(response.result)) {
            activity.showInitError(response.resultDesc);
        } else {
            // The shortcut is created before enterApp is called.
            activity.createShortcut();
            activity.enterApp();
        }
    }

    @Override
    protected void onCancelled() {
        this.client.close();
    }

    @Override
    protected ApiResponse doInBackground(Void... params) {
        return initInBackground(params);
    }

    @Override
    protected void onPostExecute(ApiResponse result) {
        handleResult(result);
    }

}
