/*
 * Binds the icon, title and subtitle views of one bottom sheet row into its view holder, and
 * clears all three on reset. Every lookup is required, so a row layout missing any of these ids
 * fails during inject. Inject runs from the holder's constructor, so the failure shows up when the
 * adapter creates a holder.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseBottomSheetDialogFragment$BaseBottomSheetAdapter$BottomSheetItemViewHolder$$ViewInjector<T extends BaseBottomSheetDialogFragment.BaseBottomSheetAdapter.BottomSheetItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_image_view, "field 'mIconImageView'");
    target.mIconImageView = finder.castView(view, R.id.icon_image_view, "field 'mIconImageView'");
    view = finder.findRequiredView(source, R.id.title_text_view, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.title_text_view, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.subtitle_text_view, "field 'mSubTitleTextView'");
    target.mSubTitleTextView = finder.castView(view, R.id.subtitle_text_view, "field 'mSubTitleTextView'");
  }

  @Override public void reset(T target) {
    target.mIconImageView = null;
    target.mTitleTextView = null;
    target.mSubTitleTextView = null;
  }
}
