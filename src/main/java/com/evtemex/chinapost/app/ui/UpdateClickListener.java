/*
 * Dialog click listener on MoreUI that starts a background download of the newer version that
 * VersionCheckTask stored in latestInfo.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

import com.evtemex.chinapost.app.util.DeviceInfo;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.wisentsoft.chinapost.cpmas.android.R;

class UpdateClickListener implements DialogInterface.OnClickListener {

    final MoreUI activity;

    UpdateClickListener(MoreUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no stored newer version, the click does nothing.
        if (this.activity.latestInfo != null) {
            // The download starts only when an SD card is available; otherwise a storage-missing
            // toast is shown.
            if (!DeviceInfo.isSdCardAvailable()) {
                CustomToast.show(activity, R.string.common_app_externalstorage_not_found);
            } else {

                activity.startAppDownload(activity.latestInfo);

                // The toast tells the user that loading continues in the background.
                CustomToast.show(activity, R.string.update_tip_backgroup_loading);
                
            }
        }
    }

}
