/*
 * Binds an RTA holder's text field and history button to views found by id in the source, and
 * reset clears both. The quoted field names differ from the ids they are looked up by.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$RtaHolder$$ViewInjector<T extends CheckItemAdapter.RtaHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textViewRta, "field 'mTextViewRta'");
    target.mTextViewRta = finder.castView(view, R.id.textViewRta, "field 'mTextViewRta'");
    // The history button is held as a plain View, so no cast is applied.
    view = finder.findRequiredView(source, R.id.button_history, "field 'mButtonHistory'");
    target.mButtonHistory = view;
  }

  @Override public void reset(T target) {
    target.mTextViewRta = null;
    target.mButtonHistory = null;
  }
}
