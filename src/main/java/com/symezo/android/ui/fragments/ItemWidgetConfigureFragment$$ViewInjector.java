/*
 * Binds the fragment's toolbar and recycler view fields from a root view after the base class
 * binds its own, and clears them again on reset.
 */
package com.symezo.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

public class ItemWidgetConfigureFragment$$ViewInjector<T extends ItemWidgetConfigureFragment> extends BaseFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    // findRequiredView fails when the id is absent, and castView converts the view to the field's
    // type; the quoted text names the field in that failure.
    view = finder.findRequiredView(source, 2131820673, "field 'toolbarView'");
    target.toolbarView = finder.castView(view, 2131820673, "field 'toolbarView'");
    view = finder.findRequiredView(source, 2131820676, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, 2131820676, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Nulling both fields drops references to the destroyed view hierarchy.
    target.toolbarView = null;
    target.recyclerView = null;
  }
}
