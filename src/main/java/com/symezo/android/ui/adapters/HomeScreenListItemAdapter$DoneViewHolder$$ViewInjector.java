/*
 * Binds the show-done row's button into a DoneViewHolder when the holder is built. It fails,
 * naming the field, if the layout lacks that id, and it clears the field again on reset.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class HomeScreenListItemAdapter$DoneViewHolder$$ViewInjector<T extends HomeScreenListItemAdapter.DoneViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_btn, "field 'mShowDoneBtn'");
    target.mShowDoneBtn = finder.castView(view, R.id.action_btn, "field 'mShowDoneBtn'");
  }

  @Override public void reset(T target) {
    target.mShowDoneBtn = null;
  }
}
