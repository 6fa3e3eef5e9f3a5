/*
 * Binds the location button as a plain View and the location preview as an ImageView, both
 * required, after TextInputDialog's injector has bound its own fields. reset calls the parent's
 * reset, then nulls both fields.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CreateGroupDoListDialog$$ViewInjector<T extends com.symezo.android.ui.dialogs.CreateGroupDoListDialog> extends com.symezo.android.ui.dialogs.TextInputDialog$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.btn_location, "field 'btnLocation'");
    target.btnLocation = view;
    view = finder.findRequiredView(source, R.id.iv_location, "field 'imageLocation'");
    target.imageLocation = finder.<ImageView>castView(view, R.id.iv_location, "field 'imageLocation'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.btnLocation = null;
    target.imageLocation = null;
  }
}
