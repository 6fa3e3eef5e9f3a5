/*
 * Binds the child views of an ItemFullView to its public fields. inject looks up each view by
 * resource id in the source, casts it to the field's type and assigns it. reset nulls the same
 * eleven fields, so the target stops holding those views. ItemFullView.init reaches inject through
 * ButterKnife.inject(this) right after inflating its layout, so every field is set before init
 * uses any of them.
 */
package com.symezo.android.ui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ItemFullView$$ViewInjector<T extends com.symezo.android.ui.views.ItemFullView> implements ButterKnife.Injector<T> {
  /**
   * Every lookup uses findRequiredView, so a missing id is reported with the quoted field
   * description instead of leaving the field null. Each field is independent, so the order of the
   * lookups does not change the result.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_bar, "field 'appBar'");
    target.appBar = finder.castView(view, R.id.app_bar, "field 'appBar'");
    view = finder.findRequiredView(source, R.id.toolbar_view, "field 'toolbarView'");
    target.toolbarView = finder.castView(view, R.id.toolbar_view, "field 'toolbarView'");
    view = finder.findRequiredView(source, R.id.title_view, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title_view, "field 'titleView'");
    // itemViewGroup and addAttachGroup are declared as plain View, so no cast is made and any view
    // type at that id is accepted.
    view = finder.findRequiredView(source, R.id.item_view_group, "field 'itemViewGroup'");
    target.itemViewGroup = view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_view, "field 'swipeRefreshView'");
    target.swipeRefreshView = finder.castView(view, R.id.swipe_refresh_view, "field 'swipeRefreshView'");
    view = finder.findRequiredView(source, R.id.restore_from_archive_view, "field 'restoreFromArchiveView'");
    target.restoreFromArchiveView = finder.castView(view, R.id.restore_from_archive_view, "field 'restoreFromArchiveView'");
    view = finder.findRequiredView(source, R.id.add_attach_view, "field 'addAttachView'");
    target.addAttachView = finder.castView(view, R.id.add_attach_view, "field 'addAttachView'");
    view = finder.findRequiredView(source, R.id.add_attach_group, "field 'addAttachGroup'");
    target.addAttachGroup = view;
    view = finder.findRequiredView(source, R.id.float_button, "field 'floatButton'");
    target.floatButton = finder.castView(view, R.id.float_button, "field 'floatButton'");
    view = finder.findRequiredView(source, R.id.share_bottom_sheet, "field 'shareBottomSheet'");
    target.shareBottomSheet = finder.castView(view, R.id.share_bottom_sheet, "field 'shareBottomSheet'");
  }

  /**
   * Clears exactly the fields that inject sets; a field added to inject also needs a matching line
   * here.
   */
  @Override public void reset(T target) {
    target.appBar = null;
    target.toolbarView = null;
    target.titleView = null;
    target.itemViewGroup = null;
    target.recyclerView = null;
    target.swipeRefreshView = null;
    target.restoreFromArchiveView = null;
    target.addAttachView = null;
    target.addAttachGroup = null;
    target.floatButton = null;
    target.shareBottomSheet = null;
  }
}
