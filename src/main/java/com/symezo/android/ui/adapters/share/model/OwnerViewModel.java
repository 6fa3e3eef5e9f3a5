/*
 * Row model that wraps a ProfileViewModel together with the two listeners and reports type code 6;
 * the getter returns the same profile reference that was passed to the constructor.
 */
package com.symezo.android.ui.adapters.share.model;

import com.symezo.android.ui.adapters.share.AdapterListener;
import com.symezo.android.ui.adapters.share.ViewListener;
import com.symezo.android.ui.models.ProfileViewModel;

public class OwnerViewModel extends BaseViewModel {

    private ProfileViewModel mProfileViewModel;

    public OwnerViewModel(ViewListener listener, AdapterListener adapterListener, ProfileViewModel profileViewModel) {
        super(listener, adapterListener);
        mProfileViewModel = profileViewModel;
    }

    @Override
    public int getType() {
        return 6;
    }

    public ProfileViewModel getProfileViewModel() {
        return mProfileViewModel;
    }
}
