/*
 * Binds the activity's RecyclerView field from the inflated layout when ButterKnife.inject runs,
 * and clears that field again on reset.
 */
package com.symezo.android.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ReminderSettingsActivity$$ViewInjector<T extends ReminderSettingsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, if the layout has no view with this id, so the
    // field is never left silently unbound.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
  }
}
