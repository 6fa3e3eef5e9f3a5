/*
 * Binds the sync progress view into MainActivity after the parent injector has bound its own
 * views, and reset clears that field again after the parent's reset.
 */
package com.symezo.android.ui.activities;

import android.view.View;

import com.symezo.android.R;

import butterknife.ButterKnife;

public class MainActivity$$ViewInjector<T extends com.symezo.android.ui.activities.MainActivity> extends BaseDrawerActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.sync_progress, "field 'mViewSyncProgress'");
    target.mViewSyncProgress = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mViewSyncProgress = null;
  }
}
