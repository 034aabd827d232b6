/*
 * Pairs each gender with its string code, "0", "1" or "2", and the resource id of its display
 * label. No lookup by code is defined here.
 */
package com.evtemex.chinapost.app.model;

import com.wisentsoft.chinapost.cpmas.android.R;

public enum Gender {

    UnKnown("0", R.string.common_gender_unknown),
    Male("1", R.string.common_gender_male),
    Female("2", R.string.common_gender_female);

    public String code;
    public int labelResId;

    Gender(String code, int labelResId) {
        this.code = code;
        this.labelResId = labelResId;
    }
}
