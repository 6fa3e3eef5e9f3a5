/*
 * Wires a GroupViewHolder's title text, count text and expand button from its inflated row when
 * the holder is built. Each lookup is required, so a layout missing one of these ids fails at
 * inject time with the field named in the message. Reset nulls all three fields so the holder
 * drops its views.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class HomeScreenListItemAdapter$GroupViewHolder$$ViewInjector<T extends HomeScreenListItemAdapter.GroupViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.small_list_item_name_view, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.small_list_item_name_view, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.small_list_item_count_view, "field 'mCountTextView'");
    target.mCountTextView = finder.castView(view, R.id.small_list_item_count_view, "field 'mCountTextView'");
    view = finder.findRequiredView(source, R.id.small_list_item_expand_view, "field 'mExpandButton'");
    target.mExpandButton = finder.castView(view, R.id.small_list_item_expand_view, "field 'mExpandButton'");
  }

  @Override public void reset(T target) {
    target.mTitleTextView = null;
    target.mCountTextView = null;
    target.mExpandButton = null;
  }
}
