/*
 * Binds WebActivity's three view fields from a layout source and clears them again. For each field
 * it looks up a required view by id and casts it to the field's type. The quoted field name is
 * what ButterKnife puts in its error message when the view is missing or has the wrong type.
 */
package com.symezo.android.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class WebActivity$$ViewInjector<T extends WebActivity>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
        target.toolbarView = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbarView'");

        view = (View) finder.findRequiredView(source, R.id.webView, "field 'webView'");
        target.webView = (WebView) finder.castView(view, R.id.webView, "field 'webView'");

        view = (View) finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = (ProgressBar) finder.castView(view, R.id.progress, "field 'progressView'");
    }

    @Override
    public void reset(T target) {
        // Nulling the fields releases the view references once the target's views are torn down.
        target.toolbarView = null;
        target.webView = null;
        target.progressView = null;
    }
}
