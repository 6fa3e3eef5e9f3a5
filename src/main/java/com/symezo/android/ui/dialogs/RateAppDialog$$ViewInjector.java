/*
 * Binds the content text view of a RateAppDialog after the base dialog injector has bound its own
 * fields, and nulls it in reset after the base reset.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class RateAppDialog$$ViewInjector<T extends RateAppDialog> extends com.symezo.android.ui.dialogs.BaseDialogFragment$$ViewInjector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    view = (View) finder.findRequiredView(source, R.id.content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.content, "field 'contentView'");
  }

  @Override
  public void reset(T target) {
    super.reset(target);
    target.contentView = null;
  }
}
