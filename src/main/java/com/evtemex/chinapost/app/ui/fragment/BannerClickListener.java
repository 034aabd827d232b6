/*
 * Forwards a click on a banner view to the fragment's listener with the banner's app item, and
 * does nothing if either the listener or the banner data is missing.
 */
package com.evtemex.chinapost.app.ui.fragment;

import android.view.View;

class BannerClickListener implements View.OnClickListener {

    final BannerFragment fragment;

    BannerClickListener(BannerFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        if(fragment.listener != null && fragment.bannerInfo != null) {
            fragment.listener.onBannerClick(fragment.bannerInfo.app);
        }
    }
}
