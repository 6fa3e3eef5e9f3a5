/*
 * Binds the two date text views of an ItemAdapter.DatesHolder: inject looks up each required view
 * by id in the source and casts it into its field, and reset sets both fields back to null.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

public class ItemAdapter$DatesHolder$$ViewInjector<T extends ItemAdapter.DatesHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820941, "field 'createdAtView'");
    target.createdAtView = finder.castView(view, 2131820941, "field 'createdAtView'");
    view = finder.findRequiredView(source, 2131820940, "field 'updatedAtView'");
    target.updatedAtView = finder.castView(view, 2131820940, "field 'updatedAtView'");
  }

  @Override public void reset(T target) {
    target.createdAtView = null;
    target.updatedAtView = null;
  }
}
