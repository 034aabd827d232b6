package com.evtemex.chinapost.app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.o;
import android.support.v4.app.w;
import android.view.ViewGroup;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.ui.fragment.BannerFragment;
import com.evtemex.chinapost.app.ui.fragment.OnBannerClickListener;

import java.util.ArrayList;

public class HomeBannerAdapter extends w {

    private final static String TAG = HomeBannerAdapter.class.getSimpleName();

    public final ArrayList<HomeBanner> banners = new ArrayList<>();
    /**
     * Attached only to fragments built after setListener is called, so set it before pages are
     * created.
     */
    private OnBannerClickListener listener;

    public HomeBannerAdapter(o fm) {
        super(fm);
    }

    @Override
    public Fragment a(int i) {
        // Position i indexes banners directly, giving one fragment per banner. b() reports the
        // count.
        BannerFragment fragment = BannerFragment.newInstance(this.banners.get(i));
        if (this.listener != null) {
            fragment.setListener(this.listener);
        }
        Logger.e(TAG, "-------- New Home Banner ViewFragment ----------");
        return fragment;
    }

    @Override
    public Object a(ViewGroup viewGroup, int i) {
        Logger.e(TAG, "------------------ instantiateItem -------------------- position = " + i);
        // Logs the position, then delegates to the superclass unchanged.
        return super.a(viewGroup, i);
    }

    // Always report the position as changed so pages are recreated
    @Override
    public int a(Object object) {
        return -2;
    }

    @Override
    public int b() {
        return banners.size();
    }

    public void setListener(OnBannerClickListener listener) {
        this.listener = listener;
    }
}
