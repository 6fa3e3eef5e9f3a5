/*
 * Binds the four views of FirstSyncActivity by id to its package-visible fields and clears them
 * again. inject looks up each required view in the source and casts it to the field's type, and
 * the field name is passed along for the error when a view is missing. reset sets the same fields
 * back to null.
 */
package com.symezo.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class FirstSyncActivity$$ViewInjector<T extends com.symezo.android.ui.activities.FirstSyncActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.firstSyncImageView, "field 'mSyncImageView'");
    target.mSyncImageView = finder.castView(view, R.id.firstSyncImageView, "field 'mSyncImageView'");
    view = finder.findRequiredView(source, R.id.firstSyncTextView, "field 'mSyncTextView'");
    target.mSyncTextView = finder.castView(view, R.id.firstSyncTextView, "field 'mSyncTextView'");
    view = finder.findRequiredView(source, R.id.pagerSync, "field 'mSyncRetryButton'");
    target.mSyncRetryButton = finder.castView(view, R.id.pagerSync, "field 'mSyncRetryButton'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbarView'");
    target.mToolbarView = finder.castView(view, R.id.toolbar, "field 'mToolbarView'");
  }

  @Override public void reset(T target) {
    target.mSyncImageView = null;
    target.mSyncTextView = null;
    target.mSyncRetryButton = null;
    target.mToolbarView = null;
  }
}
