package com.symezo.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

/**
 * Binds the drawer and its view. Both ids must be in the layout from getContentView();
 * findRequiredView fails for one that is missing.
 */
public class BaseDrawerActivity$$ViewInjector<T extends com.symezo.android.ui.activities.BaseDrawerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.drawer_view, "field 'mDrawerView'");
    target.mDrawerView = finder.castView(view, R.id.drawer_view, "field 'mDrawerView'");
  }

  /**
   * Drops the view references so the views are not kept after unbinding.
   */
  @Override public void reset(T target) {
    target.mDrawerLayout = null;
    target.mDrawerView = null;
  }
}
