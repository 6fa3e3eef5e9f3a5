/*
 * Wires a reminder holder's image, property and delete fields to views found by id in the source,
 * cast to each field's type; reset clears all three.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$ReminderHolder$$ViewInjector<T extends CheckItemAdapter.ReminderHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.propertyView, "field 'propertyView'");
    target.propertyView = finder.castView(view, R.id.propertyView, "field 'propertyView'");
    // deleteView is a plain View field, so the found view is assigned directly.
    view = finder.findRequiredView(source, R.id.deleteView, "field 'deleteView'");
    target.deleteView = view;
  }

  @Override public void reset(T target) {
    target.imageView = null;
    target.propertyView = null;
    target.deleteView = null;
  }
}
