/*
 * A dialog click listener that does nothing. This class never reads the stored activity.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	NoOpClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
