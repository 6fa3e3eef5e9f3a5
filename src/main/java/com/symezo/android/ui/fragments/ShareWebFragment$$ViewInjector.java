/*
 * Binds the web view and progress bar of the share screen from an inflated layout, and nulls both
 * on reset. The parent injector handles inherited fields first in both directions.
 */
package com.symezo.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ShareWebFragment$$ViewInjector<T extends com.symezo.android.ui.fragments.ShareWebFragment>
        extends com.symezo.android.ui.fragments.BaseFragment$$ViewInjector<T>
{
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source)
    {
        super.inject(finder, target, source);

        View view;
        // Both views are required: findRequiredView throws if either id is missing from the
        // layout.
        view = finder.findRequiredView(source, R.id.router_web_view, "field 'webView'");
        target.webView = finder.castView(view, R.id.router_web_view, "field 'webView'");
        view = finder.findRequiredView(source, R.id.router_progress_bar, "field 'progressView'");
        target.progressView = finder.castView(view, R.id.router_progress_bar, "field 'progressView'");
    }

    @Override public void reset(T target)
    {
        super.reset(target);
        // Clearing the references lets the detached views be released while the fragment object
        // lives on.
        target.webView = null;
        target.progressView = null;
    }
}
