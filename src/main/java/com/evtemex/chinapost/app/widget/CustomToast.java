/*
 * Toasts that show text inside the custom_toast layout instead of the standard toast view. The
 * resource-id makeText resolves the text and passes it to the CharSequence makeText. That method
 * inflates the layout, fills its message TextView and sets the duration. show and showMessage
 * build one with LENGTH_SHORT and display it at once.
 */
package com.evtemex.chinapost.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wisentsoft.chinapost.cpmas.android.R;

public class CustomToast extends Toast {

	public CustomToast(Context context) {
		super(context);
	}

	public static CustomToast makeText(Context context, int resid, int duration) {
		
		CharSequence s = context.getResources().getText(resid);
		return makeText(context, s, duration);
	}

	@SuppressLint("InflateParams")
	public static CustomToast makeText(Context context, CharSequence s, int duration) {
		
		CustomToast toast = new CustomToast(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because a toast view has none, which is why the lint warning
		// is suppressed.
		View layout = inflater.inflate(R.layout.custom_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.custom_toast_message);
		text.setText(s);
		toast.setView(layout);
		toast.setDuration(duration);
		
		return toast;
	}
	
	public static void show(Context context, int resid) {

		CustomToast.makeText(context, resid, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, CharSequence s) {

		CustomToast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	
}
