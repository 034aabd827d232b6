/*
 * Dialog click listener tied to a PasswdSetUI; its onClick body is empty, so a click leaves the
 * screen unchanged.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class EmptyPasswdClickListener implements DialogInterface.OnClickListener {

    final PasswdSetUI activity;

    EmptyPasswdClickListener(PasswdSetUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        
    }

}
