/*
 * Base for the app's fragments: it names a log tag after the concrete subclass, logs attach and
 * detach, and on attach keeps both the activity and its application context for subclasses to use.
 */
package com.evtemex.chinapost.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

public class BaseFragment extends Fragment {

	protected Context appContext;

	protected Context activity;

	protected final String tag;

	public BaseFragment() {

		// getClass gives the runtime subclass, so a BannerFragment logs under "BannerFragment".
		this.tag = this.getClass().getSimpleName();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		this.activity = activity;
		this.appContext = activity.getApplicationContext();

		Log.v(tag, "---------------- onAttach ----------------");
	}

	@Override
	public void onDetach() {

		super.onDetach();

		Log.v(tag, "---------------- onDetach ----------------");
	}

}
