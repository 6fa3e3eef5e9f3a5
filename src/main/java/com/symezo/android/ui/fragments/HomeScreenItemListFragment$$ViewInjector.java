/*
 * Binds the fragment's views through ButterKnife after the base injector has bound its own. Each
 * of six layout ids is looked up in the source with findRequiredView, which fails with the quoted
 * field name when the id is missing. The found view is then cast to the field's type. reset runs
 * the base reset first and then sets every one of these fields back to null.
 */
package com.symezo.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class HomeScreenItemListFragment$$ViewInjector<T extends HomeScreenItemListFragment> extends BaseFragment$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshView'");
        target.swipeRefreshView = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshView'");
        view = finder.findRequiredView(source, R.id.floatButton, "field 'floatButton'");
        target.floatButton = finder.castView(view, R.id.floatButton, "field 'floatButton'");
        view = finder.findRequiredView(source, R.id.coordinator, "field 'coordinatorLayout'");
        target.coordinatorLayout = finder.castView(view, R.id.coordinator, "field 'coordinatorLayout'");
        view = finder.findRequiredView(source, R.id.fab_layout, "field 'fabLayout'");
        // fabLayout is declared as a plain View, so the found view is assigned without castView.
        target.fabLayout = view;
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        target.progressView = null;
        target.mRecyclerView = null;
        target.swipeRefreshView = null;
        target.floatButton = null;
        target.coordinatorLayout = null;
        target.fabLayout = null;
    }
}
