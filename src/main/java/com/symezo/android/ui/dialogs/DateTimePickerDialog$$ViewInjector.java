/*
 * Binds the three views of a DateTimePickerDialog. inject finds each required view by its resource
 * id in the source, casts it and stores it in the matching field. reset sets those fields back to
 * null, so the target no longer holds the views.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;

public class DateTimePickerDialog$$ViewInjector<T extends DateTimePickerDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820755, "field 'mTabHost'");
    target.mTabHost = finder.castView(view, 2131820755, "field 'mTabHost'");
    view = finder.findRequiredView(source, 2131820757, "field 'mDatePicker'");
    target.mDatePicker = finder.castView(view, 2131820757, "field 'mDatePicker'");
    view = finder.findRequiredView(source, 2131820756, "field 'mTimePicker'");
    target.mTimePicker = finder.castView(view, 2131820756, "field 'mTimePicker'");
  }

  @Override public void reset(T target) {
    target.mTabHost = null;
    target.mDatePicker = null;
    target.mTimePicker = null;
  }
}
