/*
 * Binds the views of the move screen's layout to the matching public fields of a MoveFragment,
 * after the base injector has bound its own fields, and clears them again on reset. Every lookup
 * goes through findRequiredView, so a layout without one of these ids fails with the quoted field
 * description. castView converts the view to the field's declared type, while okView, upView and
 * clearSearchView are stored as plain View.
 */
package com.symezo.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class MoveFragment$$ViewInjector<T extends MoveFragment> extends BaseFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The base fields are bound first, so the target's inherited views are ready before its own.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress_view, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.ok_view, "field 'okView'");
    target.okView = view;
    view = finder.findRequiredView(source, R.id.up_view, "field 'upView'");
    target.upView = view;
    view = finder.findRequiredView(source, R.id.up_icon, "field 'upIcon'");
    target.upIcon = finder.castView(view, R.id.up_icon, "field 'upIcon'");
    view = finder.findRequiredView(source, R.id.new_list_view, "field 'newListView'");
    target.newListView = finder.castView(view, R.id.new_list_view, "field 'newListView'");
    view = finder.findRequiredView(source, R.id.query_view, "field 'queryView'");
    target.queryView = finder.castView(view, R.id.query_view, "field 'queryView'");
    view = finder.findRequiredView(source, R.id.clear_search_view, "field 'clearSearchView'");
    target.clearSearchView = view;
  }

  /**
   * Nulls each of the nine fields that inject set, then lets the base class clear its own, so the
   * fragment holds no views after reset.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.progressView = null;
    target.titleView = null;
    target.recyclerView = null;
    target.okView = null;
    target.upView = null;
    target.upIcon = null;
    target.newListView = null;
    target.queryView = null;
    target.clearSearchView = null;
  }
}
