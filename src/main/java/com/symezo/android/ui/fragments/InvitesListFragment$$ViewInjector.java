/*
 * Binds InvitesListFragment's recyclerView and progressView from the source after the superclass
 * bindings. Both lookups are required, so a missing view fails the binding instead of leaving a
 * field null.
 */
package com.symezo.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class InvitesListFragment$$ViewInjector<T extends com.symezo.android.ui.fragments.InvitesListFragment> extends com.symezo.android.ui.fragments.BaseFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, 2131820676, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, 2131820676, "field 'recyclerView'");
    view = finder.findRequiredView(source, 2131820702, "field 'progressView'");
    target.progressView = view;
  }

  /**
   * Calls the superclass reset first, then drops both references so the fragment holds no views
   * after they are torn down.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.recyclerView = null;
    target.progressView = null;
  }
}
