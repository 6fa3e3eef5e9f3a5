/*
 * Shares a link through a web service's share page inside a WebView and closes once the service
 * redirects to its success address. The caller passes a service view id and the link. The id
 * selects a share URL template, into which the link is formatted, and the matching redirect URI.
 * Each navigation and each loaded resource is compared with that redirect by authority and path
 * only. A match shows a success toast and finishes the activity.
 */
package com.symezo.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.utils.Views;

import timber.log.Timber;

public class ShareWebActivity extends BaseActivity {

    /**
     * Both maps are keyed by the service view id passed as `what` (an item's share row or the
     * invite row). Each share template pairs with the redirect that marks success for that service.
     */
    private static final SparseArray<String> SHARE_LINKS = new SparseArray<String>();
    private static final SparseArray<Uri> REDIRECT_LINKS = new SparseArray<Uri>();

    static {
        // These lookups run in the static initializer, so AppManager.getString must already work
        // when this class is first loaded.
        SHARE_LINKS.put(R.id.name_service_facebook, AppManager.getString(R.string.url_symezo_item_share_facebook));
        SHARE_LINKS.put(R.id.name_service_googleplus, AppManager.getString(R.string.url_symezo_item_share_googleplus));
        SHARE_LINKS.put(R.id.name_service_twitter, AppManager.getString(R.string.url_symezo_item_share_twitter));
        // Invite rows reuse the same template and redirect as the matching item-share service.
        SHARE_LINKS.put(R.id.view_invite_facebook, SHARE_LINKS.get(R.id.name_service_facebook));
        SHARE_LINKS.put(R.id.view_invite_plus, SHARE_LINKS.get(R.id.name_service_googleplus));
        SHARE_LINKS.put(R.id.view_invite_twitter, SHARE_LINKS.get(R.id.name_service_twitter));

        REDIRECT_LINKS.put(R.id.name_service_facebook, Uri.parse(AppManager.getString(R.string.url_symezo_item_share_redirect_facebook)));
        REDIRECT_LINKS.put(R.id.name_service_googleplus, Uri.parse(AppManager.getString(R.string.url_symezo_item_share_redirect_googleplus)));
        REDIRECT_LINKS.put(R.id.name_service_twitter, Uri.parse(AppManager.getString(R.string.url_symezo_item_share_redirect_twitter)));
        REDIRECT_LINKS.put(R.id.view_invite_facebook, REDIRECT_LINKS.get(R.id.name_service_facebook));
        REDIRECT_LINKS.put(R.id.view_invite_plus, REDIRECT_LINKS.get(R.id.name_service_googleplus));
        REDIRECT_LINKS.put(R.id.view_invite_twitter, REDIRECT_LINKS.get(R.id.name_service_twitter));
    }

    public WebView webView;
    public ProgressBar progressView;

    private String mLink;
    private int mWhat;

    /**
     * what has to be one of the keys of both maps, because the template and the redirect are both
     * looked up by it.
     */
    public static void start(Context context, int what, String link) {
        Intent intent = new Intent(context, ShareWebActivity.class);
        intent.putExtra("ShareWebActivity.WHAT_EXTRA", what);
        intent.putExtra("ShareWebActivity.LINK_EXTRA", link);
        context.startActivity(intent);
    }


    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_web);
        ButterKnife.inject(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.title_share);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // getExtras is used without a null check, which intents built by start satisfy.
        mWhat = getIntent().getExtras().getInt("ShareWebActivity.WHAT_EXTRA", -1);
        mLink = getIntent().getExtras().getString("ShareWebActivity.LINK_EXTRA");

        webView.setWebViewClient(makeWebViewClient());
        WebSettings settings = webView.getSettings();
        if(settings != null) {
            settings.setJavaScriptEnabled(true);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // String.format puts mLink into the template's placeholder; extra arguments are ignored,
        // so a template without a placeholder loads unchanged.
        webView.loadUrl(String.format(SHARE_LINKS.get(mWhat), mLink));
    }

    private WebViewClient makeWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the redirect page after success;
                // other URLs load normally.
                boolean override = false;
                if(shareSuccess(url)) {
                    override = true;
                    toast(getString(R.string.toast_share_success));
                    getActivity().finish();
                }

                return override;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if(shareSuccess(url)) {
                    toast(getString(R.string.toast_share_success));
                    getActivity().finish();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Timber.i("%s", url);
                // Nothing shows the bar again, so it stays hidden after the first finished page.
                if (progressView != null) {
                    Views.gone(progressView);
                }
            }
        };
    }

    /**
     * Scheme, query and fragment are ignored, so any URL with the redirect's authority and path
     * counts as success; TextUtils.equals also treats two nulls as equal.
     */
    private boolean shareSuccess(String url) {
        Uri uri = Uri.parse(url);

        Uri redirect = REDIRECT_LINKS.get(mWhat);

        return TextUtils.equals(redirect.getAuthority(), uri.getAuthority())
                && TextUtils.equals(redirect.getPath(), uri.getPath());
    }
}
