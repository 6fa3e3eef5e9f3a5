/*
 * Binds the dialog's list view after the parent injector has bound its own views;
 * android.R.id.list is required and is cast to ExpandableListView.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

public class ContactDialog$$ViewInjector<T extends com.symezo.android.ui.dialogs.ContactDialog> extends com.symezo.android.ui.dialogs.BaseDialogFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'listView'");
    target.listView = finder.<ExpandableListView>castView(view, android.R.id.list, "field 'listView'");
  }

  /**
   * Clears the parent's bindings first, then drops the list reference.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.listView = null;
  }
}
