/*
 * Binds the OAuth web page fragment to its WebView and ProgressBar. Both are required and cast to
 * their concrete types after the base injector runs, and reset calls the base reset and nulls both
 * fields.
 */
package com.symezo.android.ui.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.BaseFragment$$ViewInjector;

/**
 * AuthActivity$WebViewFragment$$ViewInjector injector for com.symezo.android.ui.activities.AuthActivity$WebViewFragment
 */
public class AuthActivity$WebViewFragment$$ViewInjector<T extends AuthActivity.WebViewFragment> extends BaseFragment$$ViewInjector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
        target.webView = (WebView) finder.castView(view, R.id.web_view, "field 'webView'");
        // The progress id must resolve to a ProgressBar here, because the field is typed as one
        // rather than as a plain View.
        view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = (ProgressBar) finder.castView(view, R.id.progress, "field 'progressView'");
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        target.webView = null;
        target.progressView = null;
    }

}
