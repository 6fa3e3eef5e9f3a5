/*
 * Binds the create dialog's views after the parent injector has bound its own: the delete button
 * as a plain View, the text field as EditText and the RTO view as RtoView. Each view is required,
 * so injection fails if one is missing. reset calls the parent's reset, then nulls all three
 * fields.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.views.RtoView;

public class CreateGdlWithRtoDialog$$ViewInjector<T extends com.symezo.android.ui.dialogs.CreateGdlWithRtoDialog> extends com.symezo.android.ui.dialogs.BaseDialogFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'deleteBtn'");
    target.deleteBtn = view;
    view = finder.findRequiredView(source, R.id.edit_content, "field 'contentView'");
    target.contentView = finder.<EditText>castView(view, R.id.edit_content, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.rto, "field 'rtoView'");
    target.rtoView = finder.<RtoView>castView(view, R.id.rto, "field 'rtoView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.deleteBtn = null;
    target.contentView = null;
    target.rtoView = null;
  }
}
