/*
 * Binds the date picker field of DatePickerActivity and wires two buttons, found by numeric id, to
 * onCancelClick and onOkClick. Each listener is a DebouncingOnClickListener, which drops a click
 * that comes right after another, so a double tap does not run the handler twice.
 */
package com.symezo.android.ui.activities;

import android.view.View;
import android.widget.DatePicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class DatePickerActivity$$ViewInjector<T extends DatePickerActivity> implements ButterKnife.Injector<T> {
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820683, "field 'mDatePicker'");
    target.mDatePicker = finder.castView(view, 2131820683, "field 'mDatePicker'");
    view = finder.findRequiredView(source, 2131820684, "method 'onCancelClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.onCancelClick();
        }
      });
    view = finder.findRequiredView(source, 2131820685, "method 'onOkClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view
        ) {
          target.onOkClick();
        }
      });
  }

  /**
   * Only the field is cleared; the click listeners stay on their views.
   */
  public void reset(T target) {
    target.mDatePicker = null;
  }
}
