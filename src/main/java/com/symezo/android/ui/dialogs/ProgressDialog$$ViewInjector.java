/*
 * Binds a ProgressDialog's content and description text views after the base dialog injector has
 * bound its own fields, and clears them in reset after the base fields are cleared.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ProgressDialog$$ViewInjector<T extends ProgressDialog> extends com.symezo.android.ui.dialogs.BaseDialogFragment$$ViewInjector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    view = (View) finder.findRequiredView(source, R.id.content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.content, "field 'contentView'");
    // The description view is required, so a layout without it makes injection fail.
    view = (View) finder.findRequiredView(source, R.id.description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.description, "field 'descriptionView'");
  }

  @Override
  public void reset(T target) {
    super.reset(target);
    target.contentView = null;
    target.descriptionView = null;
  }
}
