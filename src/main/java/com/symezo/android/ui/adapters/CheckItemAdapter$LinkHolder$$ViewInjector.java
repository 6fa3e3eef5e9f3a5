/*
 * Binds a link holder's data, image, property and context-menu fields to views found by id in the
 * source; reset nulls all four fields.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$LinkHolder$$ViewInjector<T extends CheckItemAdapter.LinkHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dataView, "field 'dataView'");
    // dataView is a plain View, so it is stored without castView, while the other three are cast
    // to their declared field types.
    target.dataView = view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.propertyView, "field 'propertyView'");
    target.propertyView = finder.castView(view, R.id.propertyView, "field 'propertyView'");
    view = finder.findRequiredView(source, R.id.contextView, "field 'contextView'");
    target.contextView = finder.castView(view, R.id.contextView, "field 'contextView'");
  }

  @Override public void reset(T target) {
    target.dataView = null;
    target.imageView = null;
    target.propertyView = null;
    target.contextView = null;
  }
}
