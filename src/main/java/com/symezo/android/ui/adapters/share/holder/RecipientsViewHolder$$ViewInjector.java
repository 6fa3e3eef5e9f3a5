/*
 * Binds RecipientsViewHolder's contacts button and recipient input view by id, and clears both in
 * reset.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.ui.views.RecipientsView;

public class RecipientsViewHolder$$ViewInjector<T extends RecipientsViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, 2131820824, "field 'contactsBtn'");
    // contactsBtn is typed as a plain View, so it is assigned without the castView type check.
    target.contactsBtn = view;
    view = (View) finder.findRequiredView(source, 2131820823, "field 'addressView'");
    target.addressView = (RecipientsView) finder.castView(view, 2131820823, "field 'addressView'");
  }

  @Override public void reset(T target) {
    target.contactsBtn = null;
    target.addressView = null;
  }
}
