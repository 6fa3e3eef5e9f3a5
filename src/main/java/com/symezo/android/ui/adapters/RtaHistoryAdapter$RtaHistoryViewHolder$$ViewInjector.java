/*
 * Fills the five view fields of a history row holder. inject looks up each required view in source
 * by its id, from the dot image to the avatar, and casts it into the field of the same role, so
 * the holder's bind can use them. reset sets all five fields back to null, releasing the holder's
 * references to the row's views.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class RtaHistoryAdapter$RtaHistoryViewHolder$$ViewInjector<T extends RtaHistoryAdapter.RtaHistoryViewHolder> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when an id is absent from source, so every one of these ids must
    // exist in the row layout.
    view = finder.findRequiredView(source, R.id.imageViewDot, "field 'mImageViewDot'");
    target.mImageViewDot = finder.castView(view, R.id.imageViewDot, "field 'mImageViewDot'");
    view = finder.findRequiredView(source, R.id.textViewTitle, "field 'mTextViewTitle'");
    target.mTextViewTitle = finder.castView(view, R.id.textViewTitle, "field 'mTextViewTitle'");
    view = finder.findRequiredView(source, R.id.textViewUsername, "field 'mTextViewUsername'");
    target.mTextViewUsername = finder.castView(view, R.id.textViewUsername, "field 'mTextViewUsername'");
    view = finder.findRequiredView(source, R.id.textViewDate, "field 'mTextViewDate'");
    target.mTextViewDate = finder.castView(view, R.id.textViewDate, "field 'mTextViewDate'");
    view = finder.findRequiredView(source, R.id.imageViewAvatar, "field 'mImageViewAvatar'");
    target.mImageViewAvatar = finder.castView(view, R.id.imageViewAvatar, "field 'mImageViewAvatar'");
  }

  @Override
  public void reset(T target) {
    target.mImageViewDot = null;
    target.mTextViewTitle = null;
    target.mTextViewUsername = null;
    target.mTextViewDate = null;
    target.mImageViewAvatar = null;
  }
}
