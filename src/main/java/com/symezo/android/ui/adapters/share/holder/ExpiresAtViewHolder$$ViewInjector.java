/*
 * Finds the expiry row's icon and date label by id, casts each one to its field type and stores
 * them on the holder. Reset clears both fields.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;

import butterknife.ButterKnife;

public class ExpiresAtViewHolder$$ViewInjector<T extends ExpiresAtViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820841, "field 'imageExpiredAt'");
    target.imageExpiredAt = finder.castView(view, 2131820841, "field 'imageExpiredAt'");
    view = finder.findRequiredView(source, 2131820842, "field 'expiresAtView'");
    target.expiresAtView = finder.castView(view, 2131820842, "field 'expiresAtView'");
  }

  @Override public void reset(T target) {
    target.imageExpiredAt = null;
    target.expiresAtView = null;
  }
}
