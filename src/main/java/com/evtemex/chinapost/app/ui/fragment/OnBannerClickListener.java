/*
 * Callback a host implements to receive the item of a tapped banner.
 */
package com.evtemex.chinapost.app.ui.fragment;

import com.evtemex.chinapost.app.model.MessageInfo;

public interface OnBannerClickListener {
    
    public void onBannerClick(MessageInfo item);

}
