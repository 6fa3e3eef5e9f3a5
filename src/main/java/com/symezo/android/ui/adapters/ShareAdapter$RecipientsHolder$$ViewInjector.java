/*
 * Attaches the contacts button and the recipients input of the list's first row, and clears both
 * on reset.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.views.RecipientsView;

public class ShareAdapter$RecipientsHolder$$ViewInjector<T extends ShareAdapter.RecipientsHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.buttonContacts, "field 'contactsBtn'");
        // contactsBtn is a plain View that only needs a click listener, so it is stored without a
        // cast.
        target.contactsBtn = view;
        view = finder.findRequiredView(source, R.id.viewAddresses, "field 'addressView'");
        target.addressView = finder.castView(view, R.id.viewAddresses, "field 'addressView'");
    }

    @Override public void reset(T target) {
        target.contactsBtn = null;
        target.addressView = null;
    }
}
