/*
 * Lets the Done action on the login keyboard submit the form. It hides the soft keyboard and then
 * calls the owner's validateAndLogin.
 */
package com.evtemex.chinapost.app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evtemex.chinapost.app.Logger;

class LoginEditorActionListener implements TextView.OnEditorActionListener {

    final LoginUI owner;

    LoginEditorActionListener(final LoginUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.debug(owner.tag, "ActionId=" + actionId);
        // Action ids other than Done are only logged.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before validation, so it does not cover any message that
            // validation shows.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            owner.validateAndLogin();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
