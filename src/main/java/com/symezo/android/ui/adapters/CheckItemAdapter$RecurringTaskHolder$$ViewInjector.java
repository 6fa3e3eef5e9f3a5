/*
 * Attaches a recurring-task holder's image, property and delete fields to views looked up by id in
 * the source, casting each to its field type; reset nulls all three.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$RecurringTaskHolder$$ViewInjector<T extends CheckItemAdapter.RecurringTaskHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.propertyView, "field 'propertyView'");
    target.propertyView = finder.castView(view, R.id.propertyView, "field 'propertyView'");
    // The delete field is a plain View, so no cast is applied.
    view = finder.findRequiredView(source, R.id.deleteView, "field 'deleteView'");
    target.deleteView = view;
  }

  @Override public void reset(T target) {
    target.imageView = null;
    target.propertyView = null;
    target.deleteView = null;
  }
}
