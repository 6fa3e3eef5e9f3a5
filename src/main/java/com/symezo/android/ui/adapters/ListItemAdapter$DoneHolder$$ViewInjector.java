/*
 * Binds the show-done button of a ListItemAdapter.DoneHolder from the inflated row, failing when
 * the row has no view with that id; reset clears the reference again.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.facebook.stetho.R;

public class ListItemAdapter$DoneHolder$$ViewInjector<T extends ListItemAdapter.DoneHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_show_done, "field 'btnShowDone'");
    target.btnShowDone = finder.castView(view, R.id.btn_show_done, "field 'btnShowDone'");
  }

  @Override public void reset(T target) {
    target.btnShowDone = null;
  }
}
