/*
 * Stops the page load when the web screen's progress dialog is cancelled. It does nothing while
 * the owner's webView is null.
 */
package com.evtemex.chinapost.app.ui;

import android.content.DialogInterface;

class WebCancelListener implements DialogInterface.OnCancelListener {

    final WebUI owner;

    WebCancelListener(final WebUI owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (null != owner.webView) owner.webView.stopLoading();
    }
}
