/*
 * Looks up the comments header's title view by id in the source, casts it to the field's type and
 * stores it; reset sets that field back to null.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$CommentsHeaderHolder$$ViewInjector<T extends CheckItemAdapter.CommentsHeaderHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.titleView, "field 'titleView'");
  }

  @Override public void reset(T target) {
    target.titleView = null;
  }
}
