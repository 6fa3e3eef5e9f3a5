/*
 * Shows either a remote page or an inline HTML string in a WebView, chosen by the intent extras
 * that the two static openers set. On creation it injects the views, installs the toolbar and
 * wires a client that toggles the progress bar. Links tapped inside the page go to IntentsUtils
 * rather than loading in place.
 */
package com.symezo.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.utils.IntentsUtils;
import com.symezo.android.utils.Views;

public class WebActivity extends BaseActivity {

    @InjectView(R.id.toolbar) Toolbar toolbarView;
    @InjectView(R.id.webView) public WebView webView;
    @InjectView(R.id.progress) public ProgressBar progressView;

    /**
     * Starts this screen with an HTML body. The extra keys must match the ones read by isHtml()
     * and html().
     */
    public static void openHtml(Context context, String title, String html) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("EXTRA_HTML", html);
        intent.putExtra("EXTRA_TITLE", title);
        context.startActivity(intent);
    }

    /**
     * Starts this screen with a URL. If both a link and HTML extra were ever present,
     * onCreateWithAccount loads the link.
     */
    public static void openLink(Context context, String title, String link) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("EXTRA_LINK", link);
        intent.putExtra("EXTRA_TITLE", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968617);
        // Injection must happen before the toolbar and web view are used, because those fields are
        // null until ButterKnife fills them.
        ButterKnife.inject(this);
        setSupportActionBar(toolbarView);

        // The progress bar is shown when a page starts and hidden on both finish and error, so a
        // failed load does not leave it spinning.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Views.show(progressView);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Views.gone(progressView);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                Views.gone(progressView);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links are opened outside of this screen
                IntentsUtils.openUrl(getActivity(), url);
                // Returning true stops the WebView from navigating itself, so the current page
                // stays and the URL is handed to IntentsUtils instead.
                return true;
            }
        });

        WebSettings webViewSettings = webView.getSettings();
        if (webViewSettings != null) {
            webViewSettings.setJavaScriptEnabled(false);
            // Overview mode together with a wide viewport makes pages render zoomed out to fit the
            // screen width.
            webViewSettings.setLoadWithOverviewMode(true);
            webViewSettings.setUseWideViewPort(true);
            webViewSettings.setBuiltInZoomControls(false);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The link branch is checked first, so a link wins over HTML. If neither extra is present,
        // nothing is loaded.
        if (isLink()) {
            webView.loadUrl(link());
        } else if (isHtml()) {
            // An empty base URL and history URL are passed with the HTML, which is decoded as
            // UTF-8.
            webView.loadDataWithBaseURL("", html(), "text/html", "UTF-8", "");
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's home/up button closes this screen. Other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public boolean isLink() {
        return getIntent().getExtras().containsKey("EXTRA_LINK");
    }

    public String link() {
        return getIntent().getExtras().getString("EXTRA_LINK");
    }

    public boolean isHtml() {
        return getIntent().getExtras().containsKey("EXTRA_HTML");
    }

    public String html() {
        return getIntent().getExtras().getString("EXTRA_HTML");
    }
}
