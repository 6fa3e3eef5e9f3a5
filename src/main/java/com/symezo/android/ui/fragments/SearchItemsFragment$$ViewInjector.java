/*
 * Binds the three views of a SearchItemsFragment layout into the fragment's public fields by
 * resource id, after the base class binds its own, and clears them again in reset. Each lookup is
 * required, so ButterKnife throws if an id is missing from the inflated layout.
 */
package com.symezo.android.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.views.ObservableRecyclerView;

public class SearchItemsFragment$$ViewInjector<T extends SearchItemsFragment> extends BaseFragment$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        // The ProgressBar field is filled from the view with id progressLayout, and castView
        // checks that this view really is a ProgressBar.
        view = finder.findRequiredView(source, R.id.progressLayout, "field 'progressView'");
        target.progressView = (ProgressBar) finder.castView(view, R.id.progressLayout, "field 'progressView'");
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = (ObservableRecyclerView) finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.queryView, "field 'queryView'");
        target.queryView = (EditText) finder.castView(view, R.id.queryView, "field 'queryView'");
    }

    @Override public void reset(T target) {
        super.reset(target);

        target.progressView = null;
        target.recyclerView = null;
        target.queryView = null;
    }
}
