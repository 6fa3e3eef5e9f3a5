/*
 * Binds the base dialog's views first, then the confirmation text field by its resource id. reset
 * clears the base fields first, then that field.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;

public class DeleteAccountDialog$$ViewInjector<T extends DeleteAccountDialog> extends BaseDialogFragmentNew$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, 2131820758, "field 'editDelete'");
    target.editDelete = finder.castView(view, 2131820758, "field 'editDelete'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.editDelete = null;
  }
}
