/*
 * Shows the web page's title in the title bar and shortens titles longer than ten characters.
 */
package com.evtemex.chinapost.app.ui;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtemex.view.TextViewUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

class WebTitleChromeClient extends WebChromeClient {

    final WebUI owner;

    WebTitleChromeClient(final WebUI owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        String txt = title;
        // For example, a 14-character title keeps its first 10 characters and gets "..." appended,
        // while a 10-character title is shown as is. Null and empty titles are passed through
        // unchanged.
        if (!TextUtils.isEmpty(title) && title.length() > 10) txt = title.substring(0, 10) + "...";
        TextViewUtils.setText(owner, R.id.modules_titlebar_title, txt);
    }
}
