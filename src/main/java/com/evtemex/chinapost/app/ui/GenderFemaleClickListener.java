/*
 * Handles a tap on the female option of the gender picker. It marks the female icon checked and
 * the male icon unchecked, closes the dialog, then passes Gender.Female.code to
 * UserInfoUI.editSex.
 */
package com.evtemex.chinapost.app.ui;

import android.view.View;
import android.widget.ImageView;

import com.evtemex.chinapost.app.model.Gender;
import com.wisentsoft.chinapost.cpmas.android.R;

class GenderFemaleClickListener implements View.OnClickListener {

    final UserInfoUI owner;

    private final ImageView femaleIcon;
    private final ImageView maleIcon;

    GenderFemaleClickListener(UserInfoUI owner, final ImageView femaleIcon, final ImageView maleIcon) {
        this.owner = owner;
        this.femaleIcon = femaleIcon;
        this.maleIcon = maleIcon;
    }

    @Override
    public void onClick(View v) {
        femaleIcon.setImageResource(R.drawable.select_checked);
        maleIcon.setImageResource(R.drawable.select_normal);
        // 关闭性别选择对话框
        owner.dismissDialog(100);
        // Exceptions from editSex are caught and printed so the click handler does not throw. The
        // icons are updated before this call.
        try { owner.editSex(Gender.Female.code); } catch (Exception e) { e.printStackTrace(); }
    }
}
