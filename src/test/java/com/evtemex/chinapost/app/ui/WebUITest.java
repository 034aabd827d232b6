/*
 * Tests WebUI, which shows the URL passed as ARG_URL in a WebView, with a title bar and a
 * prev/next/home/refresh bar. Each test calls the page-client and chrome-client callbacks itself
 * and builds history with pushEntryToHistory. It then checks the progress dialog, the swap between
 * refresh button and progress bar, the title and the arrow icons. idle and toast are borrowed from
 * ActionsListUITest.
 */
package com.evtemex.chinapost.app.ui;

import static com.evtemex.chinapost.app.ui.ActionsListUITest.idle;
import static com.evtemex.chinapost.app.ui.ActionsListUITest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The WebView engine does not run under Robolectric: the tests make its page callbacks as it would. */
@RunWith(RobolectricTestRunner.class)
public class WebUITest {

    /**
     * Two pages give the history two entries to move between.
     */
    private static final String HOME = "https://appstore.example:9710/web/index.html";
    private static final String NEWS = "https://appstore.example:9710/web/news-1.html";

    @Test
    public void loadsTheUrlShowsThePageTitleAndNavigates() {
        WebUI ui = open(HOME);
        WebView web = ui.webView;
        ShadowWebView engine = shadowOf(web);
        assertEquals(HOME, engine.getLastLoadedUrl());

        // A page start shows the progress dialog and swaps the refresh button for the progress
        // bar.
        engine.getWebViewClient().onPageStarted(web, HOME, null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(View.GONE, ui.findViewById(R.id.modules_web_navigationbar_refresh).getVisibility());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.modules_web_navigationbar_progressbar).getVisibility());
        engine.getWebChromeClient().onReceivedTitle(web, "邮政应用商店");
        // History is pushed before onPageFinished because the arrow icons are set from the back
        // and forward state when a page finishes.
        engine.pushEntryToHistory(HOME);
        engine.getWebViewClient().onPageFinished(web, HOME);
        assertEquals("邮政应用商店", ((TextView) ui.findViewById(R.id.modules_titlebar_title)).getText().toString());
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.modules_web_navigationbar_refresh).getVisibility());
        assertEquals(View.GONE, ui.findViewById(R.id.modules_web_navigationbar_progressbar).getVisibility());
        // With a single history entry, neither arrow is enabled.
        assertIcons(ui, R.drawable.wap_prev_unable, R.drawable.wap_next_unable);

        // the user follows a link
        engine.pushEntryToHistory(NEWS);
        engine.getWebViewClient().onPageFinished(web, NEWS);
        // Two entries, standing on the second: back is enabled, forward is not.
        assertIcons(ui, R.drawable.wap_prev, R.drawable.wap_next_unable);

        ui.findViewById(R.id.modules_web_navigationbar_prev).performClick();
        // Going back moves the history at once; the icons only change at the following
        // onPageFinished.
        assertEquals(HOME, web.getOriginalUrl());
        engine.getWebViewClient().onPageFinished(web, HOME);
        assertIcons(ui, R.drawable.wap_prev_unable, R.drawable.wap_next);

        ui.findViewById(R.id.modules_web_navigationbar_next).performClick();
        assertEquals(NEWS, web.getOriginalUrl());
        ui.findViewById(R.id.modules_web_navigationbar_home).performClick();
        assertEquals(HOME, web.getOriginalUrl());
        ui.findViewById(R.id.modules_web_navigationbar_refresh).performClick();
        // Refresh reloads the current page rather than loading a URL again.
        assertEquals(1, engine.getReloadInvocations());

        ui.findViewById(R.id.modules_titlebar_button_left).performClick();
        assertTrue(ui.isFinishing());
    }

    @Test
    public void longTitlesAreCutAndCancellingTheProgressStopsLoading() {
        WebUI ui = open(HOME);
        TextView title = ui.findViewById(R.id.modules_titlebar_title);
        ShadowWebView engine = shadowOf(ui.webView);
        engine.getWebChromeClient().onReceivedTitle(ui.webView, "中国邮政储蓄银行理财节活动");
        // Titles over ten characters are cut to their first ten plus three dots; the ten-character
        // title below is kept whole.
        assertEquals("中国邮政储蓄银行理财...", title.getText().toString());
        engine.getWebChromeClient().onReceivedTitle(ui.webView, "春节邮件寄递安排通知");
        assertEquals("春节邮件寄递安排通知", title.getText().toString());

        boolean[] stopped = {false};
        // Replaces the field with a WebView that records stopLoading, so the cancel path can be
        // observed.
        ui.webView = new WebView(ui) {
            @Override
            public void stopLoading() {
                stopped[0] = true;
            }
        };
        ui.showProgress();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancelling the progress dialog stops the page load; the dialog is closed once the looper
        // runs.
        progress.cancel();
        idle();
        assertTrue(stopped[0]);
        assertFalse(progress.isShowing());
    }

    @Test
    public void offlineShowsTheToastAndLoadsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the screen treat itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebUI ui = open(HOME);
        assertEquals("当前没有可用的网络连接", toast());
        // Offline, the screen never asks the WebView to load anything.
        assertNull(shadowOf(ui.webView).getLastLoadedUrl());
    }

    private static WebUI open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebUI.class).putExtra("ARG_URL", url);
        return Robolectric.buildActivity(WebUI.class, intent).setup().get();
    }

    private static void assertIcons(WebUI ui, int prev, int next) {
        assertEquals(prev, icon(ui, R.id.modules_web_navigationbar_prev));
        assertEquals(next, icon(ui, R.id.modules_web_navigationbar_next));
    }

    private static int icon(WebUI ui, int id) {
        // getCreatedFromResId returns the resource the drawable was made from, so the icons are
        // compared by resource id.
        return shadowOf(((ImageView) ui.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
