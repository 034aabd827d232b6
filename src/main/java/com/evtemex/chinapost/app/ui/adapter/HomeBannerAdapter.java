/*
 * Feeds the home banner pager one BannerFragment per HomeBanner in the public banners list. Each
 * fragment gets the click listener when one has been set. On each data change, the pages are built
 * again from whatever the list then holds.
 */
package com.evtemex.chinapost.app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.ui.fragment.BannerFragment;
import com.evtemex.chinapost.app.ui.fragment.OnBannerClickListener;

import java.util.ArrayList;

public class HomeBannerAdapter extends FragmentStatePagerAdapter {

    private final static String TAG = HomeBannerAdapter.class.getSimpleName();

    public final ArrayList<HomeBanner> banners = new ArrayList<>();
    /**
     * This is applied only when a fragment is created, so setting it later reaches only pages
     * built after that.
     */
    private OnBannerClickListener listener;

    public HomeBannerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Position i indexes banners directly, giving one fragment per banner. getCount() reports the
        // count.
        BannerFragment fragment = BannerFragment.newInstance(this.banners.get(i));
        if (this.listener != null) {
            fragment.setListener(this.listener);
        }
        Logger.error(TAG, "-------- New Home Banner ViewFragment ----------");
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // Logs each position the pager requests, then defers to the state adapter, which may
        // restore a saved fragment rather than call getItem.
        Logger.error(TAG, "------------------ instantiateItem -------------------- position = " + i);
        return super.instantiateItem(viewGroup, i);
    }

    // Always report the position as changed so pages are recreated
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }
}
