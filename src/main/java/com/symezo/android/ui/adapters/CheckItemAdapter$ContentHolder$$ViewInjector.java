/*
 * Finds the content holder's content view by its id in the source and stores it cast to the
 * field's type; reset clears the reference again.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$ContentHolder$$ViewInjector<T extends CheckItemAdapter.ContentHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.contentView, "field 'contentView'");
  }

  @Override public void reset(T target) {
    target.contentView = null;
  }
}
