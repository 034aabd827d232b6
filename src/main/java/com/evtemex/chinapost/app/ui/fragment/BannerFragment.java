/*
 * Shows one home-screen banner image and reports taps on it. newInstance stores the HomeBanner in
 * the arguments bundle, and onCreate reads it back into bannerInfo. onCreateView then chooses the
 * image from that data. onActivityCreated attaches a BannerClickListener to the root view, which
 * reads bannerInfo and listener only when a click happens. A bitmap decoded from a file is kept so
 * onDestroy can recycle it.
 */
package com.evtemex.chinapost.app.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.util.StringUtils;
import com.evtemex.chinapost.app.ui.adapter.HomeBanner;
import com.wisentsoft.chinapost.cpmas.android.R;

public class BannerFragment extends BaseFragment {

    HomeBanner bannerInfo;

    private Bitmap bitmap;

    /**
     * Set through setListener and read only at click time, so it may be set any time before the
     * user taps.
     */
    OnBannerClickListener listener;

    public static BannerFragment newInstance(HomeBanner item) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        // This key must match the one onCreate reads back.
        args.putSerializable("ARG_BANNERINFO", item);
        fragment.setArguments(args);
        return fragment;
    }

    public BannerFragment() {
    }

    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_banner_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.home_banner_view_fragment_imageview);
        // There are three cases. With no app, the default banner is stretched to fill the view. An
        // app with a non-blank image path has that file decoded and stretched. An app without an
        // image path shows a centred placeholder.
        if(bannerInfo.app == null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.banner_default);
        } else if (StringUtils.isNotBlank(bannerInfo.imagePath)) {
            bitmap = BitmapFactory.decodeFile(bannerInfo.imagePath);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.default_3);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.error(tag, ">>---------------- onCreate ----------------------");
        Bundle args = getArguments();
        if (args != null) {
            bannerInfo = (HomeBanner) args.getSerializable("ARG_BANNERINFO");
        }
        Logger.error(tag, "<<---------------- onCreate ----------------------");
    }

    public void setListener(OnBannerClickListener l) {
        listener = l;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the view returned by onCreateView, so the whole banner area takes the click.
        View rootView = getView();
        rootView.setOnClickListener(new BannerClickListener(this));
    }

    @Override
    public void onDestroy() {
        // Stays null in the default and placeholder cases, where no file was decoded.
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }


}
