/*
 * Connects a trusted-mail row holder to its layout. inject finds each required view by id, failing
 * if it is absent, then stores the text view cast to TextView and the remove button as a plain
 * View. reset sets both fields back to null.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class TrustedMailsAdapter$ViewHolder$$ViewInjector<T extends TrustedMailsAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_view, "field 'textView'");
    target.textView = finder.castView(view, R.id.text_view, "field 'textView'");
    view = finder.findRequiredView(source, R.id.button_remove, "field 'removeButton'");
    target.removeButton = view;
  }

  @Override public void reset(T target) {
    target.textView = null;
    target.removeButton = null;
  }
}
