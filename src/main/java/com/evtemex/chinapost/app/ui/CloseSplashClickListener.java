/*
 * Dialog click listener that ends the SplashUI it was built with by calling finish on it,
 * whichever button was pressed.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class CloseSplashClickListener implements DialogInterface.OnClickListener {

    final SplashUI activity;

    CloseSplashClickListener(SplashUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
