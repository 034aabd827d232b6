/*
 * Creates ProgressDialog instances. It inflates the custom_progressdialog layout, hands the
 * layout's text view to the dialog as messageView and makes the layout the dialog's content. The
 * text view shows the message when it is non-empty and is hidden otherwise.
 */
package com.evtemex.chinapost.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wisentsoft.chinapost.cpmas.android.R;

public class ProgressDialogBuilder {

	private Context context;
	private CharSequence message;
	
	public ProgressDialogBuilder(Context context) {
		
		this.context = context;
	}
	
	@SuppressLint("InflateParams")
	public ProgressDialog create() {
		
		// instantiate the dialog with the custom Theme
		final ProgressDialog dialog = new ProgressDialog(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_progressdialog, null);
		// Assigned before returning so the dialog's setMessage methods have a view to write to.
		dialog.messageView = (TextView) layout.findViewById(R.id.modules_dialog_text);
		
		if(!TextUtils.isEmpty(message)) {	
			dialog.messageView.setText(message);
			dialog.messageView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE so the empty text takes no space in the layout.
			dialog.messageView.setVisibility(View.GONE);
		}

		dialog.setContentView(layout);
		
		return dialog;
	}
	
}
