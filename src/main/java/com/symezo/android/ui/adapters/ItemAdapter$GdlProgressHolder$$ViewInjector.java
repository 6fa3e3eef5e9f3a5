/*
 * Fills the five view fields of an ItemAdapter.GdlProgressHolder from the source view. Each lookup
 * goes through findRequiredView, then castView turns the result into the field's declared type.
 * reset nulls every field, so the holder keeps no views after unbinding.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

public class ItemAdapter$GdlProgressHolder$$ViewInjector<T extends ItemAdapter.GdlProgressHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the view is missing or has
    // the wrong type. The same three ids also appear in the RtoHolder binder; each lookup searches
    // only the source it is given.
    view = finder.findRequiredView(source, 2131820947, "field 'mTextViewPercentage'");
    target.mTextViewPercentage = finder.castView(view, 2131820947, "field 'mTextViewPercentage'");
    view = finder.findRequiredView(source, 2131820949, "field 'mTextViewCount'");
    target.mTextViewCount = finder.castView(view, 2131820949, "field 'mTextViewCount'");
    view = finder.findRequiredView(source, 2131820950, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, 2131820950, "field 'mProgressBar'");
    view = finder.findRequiredView(source, 2131820951, "field 'mBtnAddLocation'");
    target.mBtnAddLocation = finder.castView(view, 2131820951, "field 'mBtnAddLocation'");
    view = finder.findRequiredView(source, 2131820952, "field 'mImageViewLocation'");
    target.mImageViewLocation = finder.castView(view, 2131820952, "field 'mImageViewLocation'");
  }

  @Override public void reset(T target) {
    target.mTextViewPercentage = null;
    target.mTextViewCount = null;
    target.mProgressBar = null;
    target.mBtnAddLocation = null;
    target.mImageViewLocation = null;
  }
}
