/*
 * Dialog click listener on the splash screen that opens the device settings and then finishes
 * SplashUI.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

class OpenSettingsClickListener implements DialogInterface.OnClickListener {

    final SplashUI activity;

    OpenSettingsClickListener(SplashUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Above API level 10 the general settings screen is opened; on level 10 and below the
        // wireless settings screen is opened.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            activity.startActivity(intent);
        }
        // The splash screen finishes in both branches, right after the settings activity is
        // started.
        activity.finish();
    }

}
