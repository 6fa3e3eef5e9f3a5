/*
 * Binds the label and radio button of a radio option row to a RadioButtonViewHolder. inject finds
 * each required view by id and casts it into the holder field, and reset sets both fields to null.
 * Binding must happen before bind wires the button's listener.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.symezo.android.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class ReminderCustomRepeatAdapter$RadioButtonViewHolder$$ViewInjector<T extends ReminderCustomRepeatAdapter.RadioButtonViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.key_text_view, "field 'mKeyTextView'");
    target.mKeyTextView = (TextView) finder.castView(view, R.id.key_text_view, "field 'mKeyTextView'");
    // A view under radio_button that is not a RadioButton fails in castView instead of in bind.
    view = (View) finder.findRequiredView(source, R.id.radio_button, "field 'mRadioButton'");
    target.mRadioButton = (RadioButton) finder.castView(view, R.id.radio_button, "field 'mRadioButton'");
  }

  @Override public void reset(T target) {
    target.mKeyTextView = null;
    target.mRadioButton = null;
  }
}
