/*
 * Dialog in the dialog_progress style whose messageView is assigned from outside by
 * ProgressDialogBuilder. Both setMessage methods need that assignment first, and they also make
 * the message visible if the builder had hidden it.
 */
package com.evtemex.chinapost.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wisentsoft.chinapost.cpmas.android.R;

public class ProgressDialog extends Dialog {
	
	public TextView messageView;
	
	public ProgressDialog(Context context) {
		super(context, R.style.dialog_progress);
	}
	
	public void setMessage(int resid) {
		
		this.messageView.setText(resid);
		this.messageView.setVisibility(View.VISIBLE);
	}
	
	public void setMessage(CharSequence text) {
		
		this.messageView.setText(text);
		this.messageView.setVisibility(View.VISIBLE);

	}
	
}
