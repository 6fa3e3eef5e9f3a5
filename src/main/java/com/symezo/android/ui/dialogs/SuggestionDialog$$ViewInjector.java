/*
 * Binds the check box of a SuggestionDialog. inject lets the base binding run first, then finds
 * the required view by id, casts it and stores it in checkBox. reset nulls it after the base
 * reset.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class SuggestionDialog$$ViewInjector<T extends SuggestionDialog> extends BaseDialogFragmentNew$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.dialogSuggestionCheckBox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.dialogSuggestionCheckBox, "field 'checkBox'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.checkBox = null;
  }
}
