/*
 * Shows an email read-only: sender and recipients in text views under a toolbar with an up arrow,
 * and the HTML body in a WebView inside a fragment. start packs sender, recipient list, subject
 * and body into the Intent. onCreateWithAccount reads the sender and recipients into the views and
 * passes only the body on to WebFragment through its arguments.
 */
package com.symezo.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.utils.IntentsUtils;

import java.util.ArrayList;

public class EmailHtmlActivity extends BaseActivity {
    @InjectView(R.id.toolbar) public Toolbar toolbarView;
    @InjectView(R.id.email_to) public TextView emailTo;
    @InjectView(R.id.email_from) public TextView emailFrom;

    /**
     * Recipients must be an ArrayList so they can be read back with getStringArrayList.
     */
    public static void start(Context context, String from, ArrayList<String> to,
                             String subject, String html) {
        Intent intent = new Intent(context, EmailHtmlActivity.class);
        intent.putExtra("EXTRA_FROM", from);
        intent.putExtra("EXTRA_TO", to);
        intent.putExtra("EXTRA_SUBJECT", subject);
        intent.putExtra("EXTRA_BODY", html);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968610);
        ButterKnife.inject(this);
        setSupportActionBar(toolbarView);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is blanked and the up arrow shown; a tap on the arrow arrives as
            // android.R.id.home in onOptionsItemSelected.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        emailFrom.setText(extras.getString("EXTRA_FROM"));
        // Recipients are joined by comma and space, so two addresses a and b show as a, b on one
        // line.
        emailTo.setText(TextUtils.join(", ",  extras.getStringArrayList("EXTRA_TO")));

        // Added only on a fresh start; a restored fragment keeps its own HTML argument.
        if (savedInstanceState == null) {
            addFragment(WebFragment.openHtml(extras.getString("EXTRA_BODY")), R.id.container, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back key.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static class WebFragment extends BaseFragment {
        @InjectView(R.id.web_view) public WebView webView;

        /**
         * The HTML goes into the arguments because a recreated fragment gets its arguments back
         * but not its fields.
         */
        public static WebFragment openHtml(String html) {
            Bundle args = new Bundle();
            args.putString("ARG_HTML", html);
            WebFragment fragment = new WebFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(2130968682, container, false);
            ButterKnife.inject(this, v);

            // Each link tapped in the page goes to IntentsUtils.openUrl. Returning true stops the
            // WebView from loading it, so the email stays on screen.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    IntentsUtils.openUrl(getActivity(), url);
                    return true;
                }
            });

            WebSettings settings = webView.getSettings();
            // JavaScript is off. Overview mode with a wide viewport fits wide mail layouts to the
            // screen width, and pinch zoom works with the on-screen zoom buttons hidden.
            if (settings != null) {
                settings.setJavaScriptEnabled(false);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
            }

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            // The body is loaded from the string as UTF-8 HTML, with empty strings given for the
            // base and history URLs.
            webView.loadDataWithBaseURL("", getArguments().getString("ARG_HTML"), "text/html", "UTF-8", "");

            return v;
        }
    }
}
