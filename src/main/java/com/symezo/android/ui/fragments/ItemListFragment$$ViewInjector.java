/*
 * Binds the list fragment's layout views to its fields, after the base fragment's own bindings,
 * and clears those fields again on reset. inject must run on an inflated layout because every
 * lookup is required. Two home views share one click handler, onHomeClick. reset nulls exactly the
 * fields that inject assigned.
 */
package com.symezo.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ItemListFragment$$ViewInjector<T extends com.symezo.android.ui.fragments.ItemListFragment> extends com.symezo.android.ui.fragments.BaseFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Superclass bindings run first, so fields declared on the base fragment are set before this
    // subclass's fields.
    super.inject(finder, target, source);

    View view;
    // findRequiredView throws when the id is not found in source. castView then casts the view to
    // the field's declared type, and the description string appears only in the error message.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.tv_title, "field 'mTitleTextView'");
    // The home layout is stored as a plain View, so no cast is needed. The layout and the home
    // image below both call onHomeClick.
    view = finder.findRequiredView(source, R.id.home_layout, "field 'mHomeLayout' and method 'onHomeClick'");
    target.mHomeLayout = view;
    // ButterKnife's debouncing listener ignores further clicks until the first has been handled on
    // the main thread, so a quick double tap does not start the home screen twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onHomeClick();
        }
      });
    // Same handler as the home layout, so a tap on either the icon or its container goes home.
    view = finder.findRequiredView(source, R.id.img_home, "field 'mHomeButton' and method 'onHomeClick'");
    target.mHomeButton = finder.castView(view, R.id.img_home, "field 'mHomeButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onHomeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress_view, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyList'");
    target.emptyList = view;
    view = finder.findRequiredView(source, R.id.btn_show_done, "field 'btnShowDone'");
    target.btnShowDone = view;
    view = finder.findRequiredView(source, R.id.toolbar_user_actions, "field 'toolbarUserActions'");
    target.toolbarUserActions = finder.castView(view, R.id.toolbar_user_actions, "field 'toolbarUserActions'");
    view = finder.findRequiredView(source, R.id.title_group, "field 'titleGroup'");
    target.titleGroup = view;
    view = finder.findRequiredView(source, R.id.item_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.item_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.title_label, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.title_label, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshView'");
    target.swipeRefreshView = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefreshView'");
    view = finder.findRequiredView(source, R.id.float_button, "field 'floatButton'");
    target.floatButton = finder.castView(view, R.id.float_button, "field 'floatButton'");
    view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinator_layout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.restore_from_archive, "field 'restoreFromArchiveView'");
    target.restoreFromArchiveView = finder.castView(view, R.id.restore_from_archive, "field 'restoreFromArchiveView'");
    view = finder.findRequiredView(source, R.id.overflow_menu, "field 'overflowMenu'");
    target.overflowMenu = finder.castView(view, R.id.overflow_menu, "field 'overflowMenu'");
    view = finder.findRequiredView(source, R.id.fab_layout, "field 'fabLayout'");
    target.fabLayout = view;
    view = finder.findRequiredView(source, R.id.menu_container, "field 'menuContainer'");
    target.menuContainer = finder.castView(view, R.id.menu_container, "field 'menuContainer'");
  }

  /**
   * The base fields are cleared first, then every field that inject set is nulled, so the fragment
   * keeps no view references once it is unbound.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mTitleTextView = null;
    target.mHomeLayout = null;
    target.mHomeButton = null;
    target.progressView = null;
    target.emptyList = null;
    target.btnShowDone = null;
    target.toolbarUserActions = null;
    target.titleGroup = null;
    target.titleView = null;
    target.titleLabel = null;
    target.recyclerView = null;
    target.swipeRefreshView = null;
    target.floatButton = null;
    target.coordinatorLayout = null;
    target.restoreFromArchiveView = null;
    target.overflowMenu = null;
    target.fabLayout = null;
    target.menuContainer = null;
  }
}
