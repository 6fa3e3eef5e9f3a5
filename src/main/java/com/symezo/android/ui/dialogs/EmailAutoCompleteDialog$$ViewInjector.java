/*
 * Binds the base dialog's views first, then the e-mail input field by its resource id. reset
 * clears the base fields first, then that field.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;

public class EmailAutoCompleteDialog$$ViewInjector<T extends EmailAutoCompleteDialog> extends BaseDialogFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, 2131820759, "field 'emailView'");
    target.emailView = finder.castView(view, 2131820759, "field 'emailView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.emailView = null;
  }
}
