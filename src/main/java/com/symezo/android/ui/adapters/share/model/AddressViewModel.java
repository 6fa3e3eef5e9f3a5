/*
 * A list-row model that carries one InviteModel alongside the two listeners kept by BaseViewModel,
 * and reports the fixed type code 1.
 */
package com.symezo.android.ui.adapters.share.model;

import com.symezo.android.ui.adapters.share.AdapterListener;
import com.symezo.android.ui.adapters.share.ViewListener;
import com.symezo.android.ui.models.InviteModel;

public class AddressViewModel extends BaseViewModel {

    private InviteModel mInviteModel;

    public AddressViewModel(ViewListener listener, AdapterListener adapterListener, InviteModel inviteModel) {
        super(listener, adapterListener);
        mInviteModel = inviteModel;
    }

    @Override
    public int getType() {
        // The code is constant for the class, so every address row reports 1 whatever invite it
        // holds.
        return 1;
    }

    public InviteModel getInviteModel() {
        return mInviteModel;
    }
}
