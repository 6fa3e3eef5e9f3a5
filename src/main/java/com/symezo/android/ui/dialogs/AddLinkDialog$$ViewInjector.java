/*
 * Binds the two text fields of the add-link layout onto an AddLinkDialog, after the parent
 * injector has bound the base dialog's views, and clears them again on reset. Both lookups are
 * required, so a layout lacking either id makes inject fail.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class AddLinkDialog$$ViewInjector<T extends AddLinkDialog> extends BaseDialogFragmentNew$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.edit_link, "field 'editLink'");
    target.editLink = finder.castView(view, R.id.edit_link, "field 'editLink'");
    view = finder.findRequiredView(source, R.id.edit_title, "field 'editTitle'");
    target.editTitle = finder.castView(view, R.id.edit_title, "field 'editTitle'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.editLink = null;
    target.editTitle = null;
  }
}
