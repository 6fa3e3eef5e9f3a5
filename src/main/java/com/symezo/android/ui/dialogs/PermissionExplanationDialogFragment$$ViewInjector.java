/*
 * Binds the views of a PermissionExplanationDialogFragment's layout to its fields and clears them
 * again. inject looks up each required view in the source by resource id through the ButterKnife
 * finder, casting it where the field has a narrower type, and reset nulls the same five fields.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class PermissionExplanationDialogFragment$$ViewInjector<T extends PermissionExplanationDialogFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field in that error.
    view = (View) finder.findRequiredView(source, R.id.iv_image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.iv_image, "field 'mImageView'");
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'mTextViewTitle'");
    target.mTextViewTitle = finder.castView(view, R.id.tv_title, "field 'mTextViewTitle'");
    view = (View) finder.findRequiredView(source, R.id.tv_message, "field 'mTextViewMessage'");
    target.mTextViewMessage = finder.castView(view, R.id.tv_message, "field 'mTextViewMessage'");
    // The two button fields are typed as plain View, so the found view is stored without a cast.
    view = (View) finder.findRequiredView(source, R.id.btn_later, "field 'mButtonLater'");
    target.mButtonLater = view;
    view = (View) finder.findRequiredView(source, R.id.btn_allow, "field 'mButtonAllow'");
    target.mButtonAllow = view;
  }

  @Override
  public void reset(T target) {
    target.mImageView = null;
    target.mTextViewTitle = null;
    target.mTextViewMessage = null;
    target.mButtonLater = null;
    target.mButtonAllow = null;
  }
}
