/*
 * Builds an AlertDialog confirmation from argument values: title, message, button labels and an
 * optional icon bitmap. Blank button labels fall back to the app's OK and cancel strings. A button
 * is added only if its listener was set beforehand. Clicks go through PositiveClickProxy and
 * NegativeClickProxy, which read the listener fields from this fragment at click time.
 */
package com.evtemex.chinapost.app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.evtemex.chinapost.app.util.StringUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

public class ConfirmDialogFragment extends DialogFragment {
	
	/**
	 * Plain fields, not saved in the arguments; they must be set before onCreateDialog runs,
	 * because it checks them to decide which buttons exist.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener  negativeListener;

	public void setPositiveListener(DialogInterface.OnClickListener listener) {
		this.positiveListener = listener;
	}
	
	public void setNegativeListener(DialogInterface.OnClickListener listener) {
		this.negativeListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		String title=null, message=null;
		Bitmap icon=null;
		String positive=null;
		String negative=null;
		
		Bundle args = getArguments();
		if (args != null) {
			title = args.getString("title");
			message = args.getString("message");
			positive = args.getString("ARG_POSITIVE_TEXT");
			negative = args.getString("ARG_NEGATIVE_TEXT");
			icon = args.getParcelable("icon");
		}

		// The default label is used when the argument is absent or blank.
		if (StringUtils.isBlank(positive)) {
			positive = getActivity().getString(R.string.modules_commons_confirm_ok);
		}
		if (StringUtils.isBlank(negative)) {
			negative = getActivity().getString(R.string.modules_commons_confirm_cancel);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Title and message are set only when non-empty, so a missing one leaves that part out of
		// the dialog.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		
		if (icon != null) {
			builder.setIcon(new BitmapDrawable(icon));
		}
		
		// Without a positive listener there is no positive button, even if a label was supplied.
		if (this.positiveListener != null) {
			builder.setPositiveButton(positive, new PositiveClickProxy(this));
		}
		
		if (this.negativeListener != null) {
			builder.setNegativeButton(negative, new NegativeClickProxy(this));
		}
		
		return builder.create();
	}
	
}
