/*
 * Row model with no data of its own; it only forwards its two listeners to BaseViewModel and
 * reports type code 7.
 */
package com.symezo.android.ui.adapters.share.model;

import com.symezo.android.ui.adapters.share.AdapterListener;
import com.symezo.android.ui.adapters.share.ViewListener;

public class CollaboratorsHeaderViewModel extends BaseViewModel {

    public CollaboratorsHeaderViewModel(ViewListener listener, AdapterListener adapterListener) {
        super(listener, adapterListener);
    }

    @Override
    public int getType() {
        return 7;
    }
}
