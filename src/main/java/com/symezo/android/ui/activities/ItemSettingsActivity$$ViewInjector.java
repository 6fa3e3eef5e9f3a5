/*
 * Looks up recycler_view in the source and assigns it to the target's mRecyclerView field, failing
 * with a message that names the field if the view is absent; reset sets the field back to null.
 */
package com.symezo.android.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ItemSettingsActivity$$ViewInjector<T extends ItemSettingsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
  }
}
