/*
 * Binds the edit and view rows of a SharePermissionDialog. inject runs the base binding first,
 * then looks up both required views by id and assigns them without casting. reset nulls both after
 * the base reset.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class SharePermissionDialog$$ViewInjector<T extends SharePermissionDialog> extends BaseDialogFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.dialogSharePermissionLayoutEdit, "field 'layoutEdit'");
    target.layoutEdit = view;
    view = finder.findRequiredView(source, R.id.dialogSharePermissionLayoutView, "field 'layoutView'");
    target.layoutView = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.layoutEdit = null;
    target.layoutView = null;
  }
}
