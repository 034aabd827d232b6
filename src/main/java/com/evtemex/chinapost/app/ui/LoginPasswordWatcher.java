/*
 * Shows the password clear button while the password field has text and hides it when the field is
 * empty.
 */
package com.evtemex.chinapost.app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evtemex.chinapost.app.Logger;
import com.wisentsoft.chinapost.cpmas.android.R;

class LoginPasswordWatcher implements TextWatcher {

    final LoginUI owner;

    LoginPasswordWatcher(final LoginUI owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int vLength = s.length();
        Logger.debug(owner.tag, "vLength = " + vLength);
        // The button is looked up again on every change instead of being cached.
        View view = owner.findViewById(R.id.login_password_clear_btn);
        // INVISIBLE, not GONE, keeps the button's space, so the layout does not shift when the
        // field empties or fills. For example, deleting the last character gives length 0 and
        // hides the button, and typing one character shows it again.
        if (0 == vLength) view.setVisibility(View.INVISIBLE);
        else view.setVisibility(View.VISIBLE);
    }
}
