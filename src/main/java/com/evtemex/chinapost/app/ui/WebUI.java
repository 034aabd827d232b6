/*
 * Shows one web page in a WebView, with the URL taken from the "ARG_URL" intent extra, JavaScript
 * on, and custom page and chrome clients attached. showProgress and onPageFinished swap the
 * refresh button with a progress bar and open or close a progress dialog. onPageFinished also dims
 * the back and forward images when the WebView has no history in that direction. The navigation
 * buttons move through that history, reload, or load the intent URL again.
 */
package com.evtemex.chinapost.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.evtemex.android.common.net.NetworkUtil;
import com.evtemex.chinapost.app.Logger;
import com.evtemex.chinapost.app.widget.CustomToast;
import com.evtemex.chinapost.app.widget.ProgressDialog;
import com.evtemex.inject.OnClick;
import com.evtemex.inject.ViewInjector;
import com.evtemex.view.ImageViewUtils;
import com.evtemex.view.ViewUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

public class WebUI extends BaseUI{
    private String url;
    WebView webView;

    /**
     * 加载界面
     */
    private void loadPage(){
        // Kept in a field so the home button can load it again.
        url=getIntent().getStringExtra("ARG_URL");
        Logger.error(tag, "WebPageUrl[" + url + "]");
        ViewUtils.show(this, R.id.modules_titlebar_button_left);
        setupWebView();
        // Without network only a toast appears and no URL is loaded, though the WebView is already
        // set up.
        if(!NetworkUtil.isNetworkAvailable(this)){
            CustomToast.show(this, R.string.network_state_network_notfound);
        }else{
            webView.loadUrl(url);
        }
    }

    private void setupWebView(){
        webView=(WebView)findViewById(R.id.modules_web_webview);
        webView.setWebViewClient(new WebPageClient(this, this));
        webView.setWebChromeClient(new WebTitleChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Cancelling the dialog goes to WebCancelListener; onPageFinished reverses each step here.
     */
    final void showProgress(){
        ViewUtils.hide(this, R.id.modules_web_navigationbar_refresh);
        ViewUtils.show(this, R.id.modules_web_navigationbar_progressbar);

        ProgressDialog progressDialog=getProgressDialog();
        progressDialog.setMessage(R.string.common_progress_tip_uploading);
        progressDialog.setOnCancelListener(new WebCancelListener(this));
        progressDialog.show();
    }

    final void onPageStarted(){
    }

    final void onPageFinished(){
        getProgressDialog().dismiss();
        ViewUtils.show(this, R.id.modules_web_navigationbar_refresh);
        ViewUtils.hide(this, R.id.modules_web_navigationbar_progressbar);
        // The arrow images reflect whether the WebView can go back or forward from this page, e.g.
        // the first page shows a disabled back arrow.
        if(webView.canGoBack()){
            ImageViewUtils.setImageResource(this, R.id.modules_web_navigationbar_prev, R.drawable.wap_prev);
        }else{
            ImageViewUtils.setImageResource(this, R.id.modules_web_navigationbar_prev, R.drawable.wap_prev_unable);
        }
        if(webView.canGoForward()){
            ImageViewUtils.setImageResource(this, R.id.modules_web_navigationbar_next, R.drawable.wap_next);
        }else{
            ImageViewUtils.setImageResource(this, R.id.modules_web_navigationbar_next, R.drawable.wap_next_unable);
        }
    }

    @OnClick(value=R.id.modules_titlebar_button_left)
    public void onClickGoback(View view){
        finish();
    }

    @OnClick(value=R.id.modules_web_navigationbar_next)
    public void onClickNavForward(View view){
        // webView stays null until loadPage runs setupWebView in onCreate.
        if(webView!=null){
            if(webView.canGoForward()){
                webView.goForward();
            }
        }
    }

    @OnClick(value=R.id.modules_web_navigationbar_prev)
    public void onClickNavGoback(View view){
        if(webView!=null){
            if(webView.canGoBack()){
                webView.goBack();
            }
        }
    }

    @OnClick(value=R.id.modules_web_navigationbar_home)
    public void onClickNavHome(View view){
        if(webView!=null){
            // Loads the intent URL as a new page rather than going back in history.
            webView.loadUrl(url);
        }
    }

    @OnClick(value=R.id.modules_web_navigationbar_refresh)
    public void onClickNavRefresh(View view){
        if(webView!=null){
            webView.reload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modules_web);
        ViewInjector.inject(this);
        loadPage();
    }
}
