/*
 * Row model with no data of its own; it forwards both listeners to BaseViewModel and identifies
 * itself with type code 9.
 */
package com.symezo.android.ui.adapters.share.model;

import com.symezo.android.ui.adapters.share.AdapterListener;
import com.symezo.android.ui.adapters.share.ViewListener;

public class HeaderViewModel extends BaseViewModel {

    public HeaderViewModel(ViewListener listener, AdapterListener adapterListener) {
        super(listener, adapterListener);
    }

    @Override
    public int getType() {
        return 9;
    }
}
