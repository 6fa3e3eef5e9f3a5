/*
 * Binds the two views of a repeat row holder: inject looks up each required view in source by its
 * id and casts it into the matching field, and reset sets both fields back to null so the holder
 * no longer refers to the row's views.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ReminderRepeatAdapter$RepeatViewHolder$$ViewInjector<T extends ReminderRepeatAdapter.RepeatViewHolder> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.keyTextView, "field 'mKeyTextView'");
    target.mKeyTextView = finder.castView(view, R.id.keyTextView, "field 'mKeyTextView'");
    view = finder.findRequiredView(source, R.id.radioButton, "field 'mRadioButton'");
    target.mRadioButton = finder.castView(view, R.id.radioButton, "field 'mRadioButton'");
  }

  @Override
  public void reset(T target) {
    target.mKeyTextView = null;
    target.mRadioButton = null;
  }
}
