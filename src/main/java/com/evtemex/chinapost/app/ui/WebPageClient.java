/*
 * Passes WebView page events to WebUI. A page start shows progress, each loaded resource calls
 * onPageStarted, and a page finish calls onPageFinished. Load errors are logged under the owner's
 * tag. The callbacks go to the second constructor argument, while the log tag comes from the
 * first.
 */
package com.evtemex.chinapost.app.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebPageClient extends WebViewClient {

    final WebUI owner;

    private WebUI webUI;

    public WebPageClient(final WebUI owner, WebUI webUI) {
        super();
        this.owner = owner;
        this.webUI = webUI;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // WebView calls onLoadResource once for each resource, so onPageStarted can run many times
        // for one page.
        webUI.onPageStarted();
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webUI.onPageFinished();
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webUI.showProgress();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error is only logged; the default handling in super runs afterwards.
        Log.d(owner.tag, "ErrorCode[" + errorCode + "], ErrroDescription[" + description + "], FailingUrl[" + failingUrl + "]");
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
