/*
 * Binds the optional title, OK, cancel and neutral text views and the button bar of a
 * BaseDialogFragment layout, and clears all five on reset. Every lookup is optional, so an id
 * missing from a subclass's layout leaves its field null instead of failing. castView still fails
 * if a view with one of these ids has the wrong type.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseDialogFragment$$ViewInjector<T extends BaseDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.titleTextView, null);
    target.titleView = finder.castView(view, R.id.titleTextView, "field 'titleView'");
    view = finder.findOptionalView(source, R.id.okTextView, null);
    target.okView = finder.castView(view, R.id.okTextView, "field 'okView'");
    view = finder.findOptionalView(source, R.id.cancelTextView, null);
    target.cancelView = finder.castView(view, R.id.cancelTextView, "field 'cancelView'");
    view = finder.findOptionalView(source, R.id.item_bar_button, null);
    target.neutralView = finder.castView(view, R.id.item_bar_button, "field 'neutralView'");
    view = finder.findOptionalView(source, R.id.dialog_buttons, null);
    target.dialogButtons = view;
  }

  @Override public void reset(T target) {
    target.titleView = null;
    target.okView = null;
    target.cancelView = null;
    target.neutralView = null;
    target.dialogButtons = null;
  }
}
