/*
 * Passes image download results to its AppListUI: each broadcast with the matching request code
 * hands the image URL and saved file name to owner.onImageDownloaded.
 */
package com.evtemex.chinapost.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AppListImageResultReceiver extends BroadcastReceiver {

    /**
     * The screen that gets the results.
     */
    final AppListUI owner;

    AppListImageResultReceiver(final AppListUI owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        int requestCode = intent.getIntExtra("ARG_REQUESTCODE", 0);
        // Only broadcasts with request code 1002 are handled; a missing extra reads as 0 and is
        // ignored.
        if (1002 != requestCode) return;

        // Either extra is null if the sender left it out; both values go to the owner unchecked.
        String imageUrl = intent.getStringExtra("ARG_IMAGEURL");
        String filename = intent.getStringExtra("RESULT_FILENAME");
        owner.onImageDownloaded(imageUrl, filename);
    }
}
