/*
 * Binds the delete button and text field of a TextInputDialog. inject runs the base binding, then
 * finds both required views by id. It keeps deleteBtn as a plain View and casts contentView to
 * EditText. reset nulls both after the base reset.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class TextInputDialog$$ViewInjector<T extends TextInputDialog> extends BaseDialogFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.dialogEditTextBtnDelete, "field 'deleteBtn'");
    target.deleteBtn = view;
    view = finder.findRequiredView(source, R.id.dialogEditTextContent, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.dialogEditTextContent, "field 'contentView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.deleteBtn = null;
    target.contentView = null;
  }
}
