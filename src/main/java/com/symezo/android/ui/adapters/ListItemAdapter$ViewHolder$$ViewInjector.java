/*
 * Binds the item-row views of a ListItemAdapter.ViewHolder by id from the inflated row and clears
 * them again. inject looks up each id in source and assigns the view to the holder field, casting
 * it where the field type is narrower than View. reset nulls the same fields, so the holder stops
 * referencing the views.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.facebook.stetho.R;

public class ListItemAdapter$ViewHolder$$ViewInjector<T extends ListItemAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The under and over layers are kept as plain Views; the adapter sets its click listener and
    // background on the over one.
    view = finder.findRequiredView(source, R.id.listitem_under, "field 'listItemUnderView'");
    target.listItemUnderView = view;
    view = finder.findRequiredView(source, R.id.listitem_over, "field 'listItemView'");
    target.listItemView = view;
    view = finder.findRequiredView(source, R.id.listitem_preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.listitem_preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.listitem_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.listitem_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.listitem_content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.listitem_content, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.listitem_context, "field 'contextView'");
    target.contextView = finder.castView(view, R.id.listitem_context, "field 'contextView'");
    view = finder.findRequiredView(source, R.id.listitem_shared_group, "field 'shareGroup'");
    target.shareGroup = view;
    view = finder.findRequiredView(source, R.id.listitem_shared_comment_send, "field 'commentView'");
    target.commentView = finder.castView(view, R.id.listitem_shared_comment_send, "field 'commentView'");
    view = finder.findRequiredView(source, R.id.listitem_shared_accept, "field 'acceptView'");
    target.acceptView = view;
    view = finder.findRequiredView(source, R.id.listitem_shared_reject, "field 'rejectView'");
    target.rejectView = view;
    view = finder.findRequiredView(source, R.id.listitem_divider, "field 'dividerView'");
    target.dividerView = view;
    // This view is looked up as optional, so dotSmartMove stays null when the layout lacks it, and
    // the adapter checks for that before use. Every other lookup here fails when its view is
    // missing.
    view = finder.findOptionalView(source, R.id.dot_smartmove_suggestions, null);
    target.dotSmartMove = finder.castView(view, R.id.dot_smartmove_suggestions, "field 'dotSmartMove'");
  }

  /**
   * Nulls exactly the fields inject sets, so no field keeps its view after reset.
   */
  @Override public void reset(T target) {
    target.listItemUnderView = null;
    target.listItemView = null;
    target.preview = null;
    target.nameView = null;
    target.contentView = null;
    target.contextView = null;
    target.shareGroup = null;
    target.commentView = null;
    target.acceptView = null;
    target.rejectView = null;
    target.dividerView = null;
    target.dotSmartMove = null;
  }
}
