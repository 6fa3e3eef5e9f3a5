/*
 * Assigns the color holder's single image view through a required lookup of one view id in the
 * source, cast to ImageView, and clears it on reset; a missing view fails at injection.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class ColorAdapter$ColorViewHolder$$ViewInjector<T extends ColorAdapter.ColorViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, 2131820678, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, 2131820678, "field 'imageView'");
  }

  @Override public void reset(T target) {
    target.imageView = null;
  }
}
