/*
 * Tap handler for the network error panel from BaseUI.showNetworkError. It retries by calling the
 * owner's reload.
 */
package com.evtemex.chinapost.app.ui;

import android.view.View;

/**
 * UI - 网络重连
 */
class NetworkRetryClickListener implements View.OnClickListener {

    final BaseUI owner;

    NetworkRetryClickListener(final BaseUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.reload();
    }
}
