/*
 * Relays a positive-button click, with the dialog and button id, to the positiveListener of the
 * ConfirmDialogFragment it was built with.
 */
package com.evtemex.chinapost.app.widget;

import android.content.DialogInterface;

class PositiveClickProxy implements DialogInterface.OnClickListener {
	
	final ConfirmDialogFragment dialog;
	
	PositiveClickProxy(ConfirmDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		this.dialog.positiveListener.onClick(dialog, which);
		
	}


}
