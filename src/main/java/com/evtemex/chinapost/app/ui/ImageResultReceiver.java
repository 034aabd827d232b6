package com.evtemex.chinapost.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ImageResultReceiver extends BroadcastReceiver {

    final MainActivity activity;

    ImageResultReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing request code reads as 0, which matches no case, so the broadcast is ignored.
        int requestCode = intent.getIntExtra("ARG_REQUESTCODE", 0);
        // Only codes 5005 (banner images) and 5006 (app icons) are handled. Both carry the source
        // URL and the saved file name, but they go to different activity callbacks.
        switch (requestCode) {
            case 5005: {
                String url = intent.getStringExtra("ARG_IMAGEURL");
                String file = intent.getStringExtra("RESULT_FILENAME");
                activity.onImageDownloaded(url, file);
                break;
            }
            case 5006: {
                String url = intent.getStringExtra("ARG_IMAGEURL");
                String file = intent.getStringExtra("RESULT_FILENAME");
                activity.onAppIconDownloaded(url, file);
                break;
            }
        }
    }

}
