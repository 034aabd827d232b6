/*
 * Tap handler for the result error panel from BaseUI.showResultError. It retries by calling the
 * owner's reload.
 */
package com.evtemex.chinapost.app.ui;

import android.view.View;

/**
 * UI - 应答返回异常
 */
class ResultRetryClickListener implements View.OnClickListener {

    final BaseUI owner;

    ResultRetryClickListener(final BaseUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.reload();
    }
}
