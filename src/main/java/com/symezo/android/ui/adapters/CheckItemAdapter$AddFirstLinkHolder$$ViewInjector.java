/*
 * Wires an add-first-link holder's image and property fields to views looked up by id in the
 * source, casting each to its declared type; reset sets both back to null so the holder drops its
 * view references.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$AddFirstLinkHolder$$ViewInjector<T extends CheckItemAdapter.AddFirstLinkHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.propertyView, "field 'propertyView'");
    target.propertyView = finder.castView(view, R.id.propertyView, "field 'propertyView'");
  }

  @Override public void reset(T target) {
    target.imageView = null;
    target.propertyView = null;
  }
}
