/*
 * Binds the item screen's views into an ItemFragment's fields and releases them again. inject runs
 * the parent binder first, then looks up each view by id in the source and stores it in the
 * matching field, cast to that field's type. reset clears the same fields so the fragment no
 * longer holds the view tree.
 */
package com.symezo.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ItemFragment$$ViewInjector<T extends com.symezo.android.ui.fragments.ItemFragment> extends com.symezo.android.ui.fragments.BaseFragment$$ViewInjector<T> {
  /**
   * Each lookup uses findRequiredView, so a layout without one of these ids fails here instead of
   * leaving a null field; the quoted field name is used only in that failure message.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first so the fields declared higher up in the fragment hierarchy are
    // bound before this class's own fields.
    super.inject(finder, target, source);

    View view;
    // Each id is found, then cast with castView to the field's declared type; a view of the wrong
    // type fails at this point, not at first use.
    view = finder.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress_view, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.app_bar, "field 'appBar'");
    target.appBar = finder.castView(view, R.id.app_bar, "field 'appBar'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
    target.toolbarView = finder.castView(view, R.id.toolbar, "field 'toolbarView'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_view, "field 'swipeRefreshView'");
    target.swipeRefreshView = finder.castView(view, R.id.swipe_refresh_view, "field 'swipeRefreshView'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.restore_from_archive, "field 'restoreFromArchiveView'");
    target.restoreFromArchiveView = finder.castView(view, R.id.restore_from_archive, "field 'restoreFromArchiveView'");
    view = finder.findRequiredView(source, R.id.float_button, "field 'floatButton'");
    target.floatButton = finder.castView(view, R.id.float_button, "field 'floatButton'");
    view = finder.findRequiredView(source, R.id.activate_template, "field 'activateTemplateView'");
    target.activateTemplateView = finder.castView(view, R.id.activate_template, "field 'activateTemplateView'");
    view = finder.findRequiredView(source, R.id.overflow, "field 'overflowMenu'");
    target.overflowMenu = finder.castView(view, R.id.overflow, "field 'overflowMenu'");
    // The share and shared fields are declared as plain View, so they are assigned directly with
    // no cast.
    view = finder.findRequiredView(source, R.id.share, "field 'shareView'");
    target.shareView = view;
    view = finder.findRequiredView(source, R.id.shared, "field 'sharedView'");
    target.sharedView = view;
    view = finder.findRequiredView(source, R.id.freeze, "field 'freezeView'");
    target.freezeView = finder.castView(view, R.id.freeze, "field 'freezeView'");
    view = finder.findRequiredView(source, R.id.assign_roles, "field 'assignRolesView'");
    target.assignRolesView = finder.castView(view, R.id.assign_roles, "field 'assignRolesView'");
  }

  /**
   * Call this when the fragment's view is destroyed so its fields stop holding the discarded
   * views.
   */
  @Override public void reset(T target) {
    // The parent fields are cleared first, mirroring the order used in inject.
    super.reset(target);

    target.progressView = null;
    target.appBar = null;
    target.toolbarView = null;
    target.titleView = null;
    target.swipeRefreshView = null;
    target.recyclerView = null;
    target.restoreFromArchiveView = null;
    target.floatButton = null;
    target.activateTemplateView = null;
    target.overflowMenu = null;
    target.shareView = null;
    target.sharedView = null;
    target.freezeView = null;
    target.assignRolesView = null;
  }
}
