/*
 * Loads a share page in a WebView for one of three share buttons, and closes the activity once
 * loading reaches that button's redirect address. The button id passed to newInstance picks both a
 * URL pattern, filled in with the shared link, and the redirect URI to watch for, so both static
 * tables are keyed by the same ids. The WebView client checks each navigation and each resource
 * load against the redirect's authority and path. On a match it shows a toast and finishes the
 * activity. When a page finishes loading, the progress bar is hidden.
 */
package com.symezo.android.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.utils.Views;

import timber.log.Timber;

public class ShareWebFragment
        extends BaseFragment
{

    /**
     * Keyed by share button id. The values are format patterns that receive the shared link as
     * their single argument.
     */
    private static final SparseArray<String> SHARE_LINKS;
    private static final SparseArray<Uri> REDIRECT_LINKS;

    static {
        SHARE_LINKS = new SparseArray<>();
        SHARE_LINKS.put(R.id.btn_fb_share,
                AppManager.getString(R.string.template_share_link_fb));
        SHARE_LINKS.put(R.id.btn_vk_share,
                AppManager.getString(R.string.template_share_link_vk));
        SHARE_LINKS.put(R.id.btn_bt_share,
                AppManager.getString(R.string.template_share_link_bt));

        REDIRECT_LINKS = new SparseArray<>();
        REDIRECT_LINKS.put(R.id.btn_fb_share,
                Uri.parse(AppManager.getString(R.string.redirect_link_fb)));
        REDIRECT_LINKS.put(R.id.btn_vk_share,
                Uri.parse(AppManager.getString(R.string.redirect_link_vk)));
        REDIRECT_LINKS.put(R.id.btn_bt_share,
                Uri.parse(AppManager.getString(R.string.redirect_link_bt)));
    }

    public static final String LINK_EXTRA = "ShareWebFragment.LINK_EXTRA";
    public static final String WHAT_EXTRA = "ShareWebFragment.WHAT_EXTRA";

    /**
     * Button id read from the arguments in onCreateView and used by shareSuccess to choose the
     * redirect to match.
     */
    private int mWhat;

    @InjectView(R.id.router_web_view) public WebView webView;
    @InjectView(R.id.router_progress_bar) public ProgressBar progressView;

    public static ShareWebFragment newInstance(int what, String shareLink)
    {
        ShareWebFragment fragment = new ShareWebFragment();
        // getArguments() is non-null here because the constructor always sets an empty bundle.
        fragment.getArguments().putInt(WHAT_EXTRA, what);
        fragment.getArguments().putString(LINK_EXTRA, shareLink);
        return fragment;
    }

    public ShareWebFragment()
    {
        // Storing the values in the arguments bundle rather than in fields lets them survive
        // fragment re-creation.
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.frg_web_share, container, false);
        ButterKnife.inject(this, rootView);

        webView.setWebViewClient(makeWebViewClient());

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null)
            webSettings.setJavaScriptEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        Bundle arguments = getArguments();
        mWhat = arguments.getInt(WHAT_EXTRA);
        // For example, what equal to R.id.btn_fb_share selects the fb pattern, and the shared link
        // fills its placeholder.
        String urlString = String.format(SHARE_LINKS.get(mWhat), arguments.getString(LINK_EXTRA));
        webView.loadUrl(urlString);

        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.title_share_in);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private WebViewClient makeWebViewClient()
    {
        return new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true stops the WebView from loading the redirect page itself, since
                // the activity is closing.
                if (shareSuccess(url))
                {
                    toast(getString(R.string.dialog_topic_shared));
                    getActivity().finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
                // Also catches the redirect when it arrives as a resource load rather than a
                // top-level navigation.
                if (shareSuccess(url))
                {
                    toast(getString(R.string.dialog_topic_shared));
                    getActivity().finish();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Timber.i("%s", url);

                // The page can finish loading after the fragment is detached or its views have
                // been reset, so both conditions are checked.
                if (isAdded() && progressView != null)
                    Views.gone(progressView);
            }

        };
    }

    /**
     * Compares only authority and path. A URL that differs from the redirect only in scheme, query
     * or fragment still counts as success.
     */
    private boolean shareSuccess(String url)
    {
        boolean result;

        Uri uri = Uri.parse(url);
        Uri redirectUri = REDIRECT_LINKS.get(mWhat);

        result = TextUtils.equals(redirectUri.getAuthority(), uri.getAuthority()) &&
                TextUtils.equals(redirectUri.getPath(), uri.getPath());

        return result;
    }

}
