/*
 * Extends the image holder binding by one view. inject and reset first run the parent's version
 * for the shared fields, then handle viewItemImage, which gets the padding for a lone trailing
 * image.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseAttachmentAdapter$ImageWithSpaceHolder$$ViewInjector<T extends BaseAttachmentAdapter.ImageWithSpaceHolder> extends BaseAttachmentAdapter$ImageHolder$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.item_image, "field 'viewItemImage'");
    target.viewItemImage = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.viewItemImage = null;
  }
}
