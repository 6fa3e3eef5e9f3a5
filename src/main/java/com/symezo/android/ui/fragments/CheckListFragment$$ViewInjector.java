/*
 * Binds the fragment's mRecyclerView field from its view after the superclass binds its own
 * fields, and clears it again in reset. findRequiredView fails when no view with that id is found.
 */
package com.symezo.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class CheckListFragment$$ViewInjector<T extends com.symezo.android.ui.fragments.CheckListFragment> extends com.symezo.android.ui.fragments.BaseFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, 2131820676, "field 'mRecyclerView'");
    target.mRecyclerView  = finder.castView(view, 2131820676, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mRecyclerView = null;
  }
}
