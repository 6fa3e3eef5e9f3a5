/*
 * Binds the two child views of a weekday checkbox row to a DayViewHolder. inject looks up each
 * view by id in the source and casts it into the holder's field, and reset sets both fields back
 * to null. inject must run before the holder's bind uses mKeyTextView or mCheckBox.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.symezo.android.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class ReminderCustomRepeatAdapter$DayViewHolder$$ViewInjector<T extends ReminderCustomRepeatAdapter.DayViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so a row layout without key_text_view or
    // check_box fails here rather than later in bind.
    view = (View) finder.findRequiredView(source, R.id.key_text_view, "field 'mKeyTextView'");
    target.mKeyTextView = (TextView) finder.castView(view, R.id.key_text_view, "field 'mKeyTextView'");
    view = (View) finder.findRequiredView(source, R.id.check_box, "field 'mCheckBox'");
    target.mCheckBox = (CheckBox) finder.castView(view, R.id.check_box, "field 'mCheckBox'");
  }

  @Override public void reset(T target) {
    target.mKeyTextView = null;
    target.mCheckBox = null;
  }
}
