/*
 * Dialog click listener that calls finish on its SplashUI, closing the splash screen whichever
 * button of the dialog was pressed.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class ExitSplashClickListener implements DialogInterface.OnClickListener {

    final SplashUI activity;

    ExitSplashClickListener(SplashUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
