/*
 * Dialog in the blankDialog style that shows a view supplied at construction; the view becomes the
 * content in onCreate, and a null view leaves the dialog without content.
 */
package com.evtemex.chinapost.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.wisentsoft.chinapost.cpmas.android.R;

public class ContentDialog extends Dialog {

	private View contentView;

	public ContentDialog(Context context, View contentView) {
		super(context, R.style.blankDialog);
		this.contentView = contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (contentView != null) {
			setContentView(contentView);
		}
	}

}
