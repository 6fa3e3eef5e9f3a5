/*
 * Binds the fragment's recyclerView field to the view with id recycler_view, after the base
 * binder's fields. A missing view makes the binding fail. reset clears the field again.
 */
package com.symezo.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CollaborateFragment$$ViewInjector<T extends CollaborateFragment> extends BaseFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.recyclerView = null;
  }
}
