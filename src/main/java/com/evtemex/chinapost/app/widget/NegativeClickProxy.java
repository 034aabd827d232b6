/*
 * Relays a negative-button click to the listener held by the ConfirmDialogFragment, read at click
 * time; the fragment installs this proxy only when that listener is set.
 */
package com.evtemex.chinapost.app.widget;

import android.content.DialogInterface;

class NegativeClickProxy implements DialogInterface.OnClickListener {

	final ConfirmDialogFragment dialog;

	NegativeClickProxy(ConfirmDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		this.dialog.negativeListener.onClick(dialog, which);
	}

}
