/*
 * Wires a description holder's image and content fields to views found by id in the source,
 * casting each to its declared type; reset sets both to null. A missing id makes findRequiredView
 * fail, naming the field.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$DescriptionHolder$$ViewInjector<T extends CheckItemAdapter.DescriptionHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.contentView, "field 'contentView'");
  }

  @Override public void reset(T target) {
    target.imageView = null;
    target.contentView = null;
  }
}
