/*
 * Dialog click listener tied to a MoreUI whose onClick body is empty, so a click adds nothing
 * beyond the dialog's own handling.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class EmptyMoreClickListener implements DialogInterface.OnClickListener {

    final MoreUI activity;

    EmptyMoreClickListener(MoreUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
