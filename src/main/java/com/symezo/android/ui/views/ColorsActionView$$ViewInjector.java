/*
 * Binds ColorsActionView's gridView field: inject finds the required view by id in source and
 * casts it to RecyclerView, reporting the field name if it is missing, and reset clears the field.
 */
package com.symezo.android.ui.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class ColorsActionView$$ViewInjector<T extends ColorsActionView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, 2131820671, "field 'gridView'");
    target.gridView = (RecyclerView) finder.castView(view, 2131820671, "field 'gridView'");
  }

  @Override public void reset(T target) {
    target.gridView = null;
  }
}
