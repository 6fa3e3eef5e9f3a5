/*
 * Wires an add-checklist holder's image, property and delete fields to views found by id in the
 * source, casting each to its field type; reset nulls the same three fields.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$AddChecklistHolder$$ViewInjector<T extends CheckItemAdapter.AddChecklistHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted field name goes
    // into that error.
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.propertyView, "field 'propertyView'");
    target.propertyView = finder.castView(view, R.id.propertyView, "field 'propertyView'");
    // deleteView is declared as a plain View, so it is stored without castView.
    view = finder.findRequiredView(source, R.id.deleteView, "field 'deleteView'");
    target.deleteView = view;
  }

  @Override public void reset(T target) {
    target.imageView = null;
    target.propertyView = null;
    target.deleteView = null;
  }
}
