/*
 * Binds the root layout, two text views and progress bar of an ItemAdapter.RtoHolder by id, and
 * reset nulls them again.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

public class ItemAdapter$RtoHolder$$ViewInjector<T extends ItemAdapter.RtoHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820946, "field 'mRootLayout'");
    // Stored without a cast since the field is a plain View. The RtoHolder constructor pads this
    // view right after super returns, so it must already be bound by then.
    target.mRootLayout = view;
    view = finder.findRequiredView(source, 2131820947, "field 'mTextViewRta'");
    target.mTextViewRta = finder.castView(view, 2131820947, "field 'mTextViewRta'");
    view = finder.findRequiredView(source, 2131820949, "field 'mTextViewRto'");
    target.mTextViewRto = finder.castView(view, 2131820949, "field 'mTextViewRto'");
    view = finder.findRequiredView(source, 2131820950, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, 2131820950, "field 'mProgressBar'");
  }

  @Override public void reset(T target) {
    target.mRootLayout = null;
    target.mTextViewRta = null;
    target.mTextViewRto = null;
    target.mProgressBar = null;
  }
}
