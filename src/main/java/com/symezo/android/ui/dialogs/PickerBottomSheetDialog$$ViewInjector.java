/*
 * Binds the close and apply buttons and the number picker of a PickerBottomSheetDialog, and routes
 * the two buttons' clicks to its onCloseClick and onApplyClick. reset nulls the three fields but
 * leaves the click listeners on the views.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.symezo.android.R;

public class PickerBottomSheetDialog$$ViewInjector<T extends PickerBottomSheetDialog> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'onCloseClick'");
    target.mBtnClose = finder.castView(view, R.id.btn_close, "field 'mBtnClose'");
    // DebouncingOnClickListener ignores a click that arrives before the previous one has finished
    // being handled, so a quick double tap runs the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onCloseClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btn_apply, "field 'mBtnApply' and method 'onApplyClick'");
    target.mBtnApply = finder.castView(view, R.id.btn_apply, "field 'mBtnApply'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onApplyClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.number_picker, "field 'mNumberPicker'");
    target.mNumberPicker = finder.castView(view, R.id.number_picker, "field 'mNumberPicker'");
  }

  @Override
  public void reset(T target) {
    target.mBtnClose = null;
    target.mBtnApply = null;
    target.mNumberPicker = null;
  }
}
