/*
 * Row model holding one InviteModel, built the same way as AddressViewModel and told apart from it
 * only by returning type code 11 instead of 1.
 */
package com.symezo.android.ui.adapters.share.model;

import com.symezo.android.ui.adapters.share.AdapterListener;
import com.symezo.android.ui.adapters.share.ViewListener;
import com.symezo.android.ui.models.InviteModel;

public class GroupViewModel extends BaseViewModel {

    private InviteModel mInviteModel;

    public GroupViewModel(ViewListener listener, AdapterListener adapterListener, InviteModel inviteModel) {
        super(listener, adapterListener);
        mInviteModel = inviteModel;
    }

    @Override
    public int getType() {
        return 11;
    }

    public InviteModel getInviteModel() {
        return mInviteModel;
    }
}
