/*
 * Binds the date picker of a ShareExpiresAtDialog. inject lets the base binding run first, then
 * finds the required view by id in the source, casts it and stores it in datePicker. reset clears
 * that reference again after the base reset.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.DatePicker;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ShareExpiresAtDialog$$ViewInjector<T extends ShareExpiresAtDialog> extends BaseDialogFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.dialogShareExpiresAtDatePicker, "field 'datePicker'");
    target.datePicker = finder.castView(view, R.id.dialogShareExpiresAtDatePicker, "field 'datePicker'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.datePicker = null;
  }
}
