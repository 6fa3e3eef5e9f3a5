/*
 * Row model with no data of its own; it passes both listeners to BaseViewModel and identifies
 * itself with type code 5.
 */
package com.symezo.android.ui.adapters.share.model;

import com.symezo.android.ui.adapters.share.AdapterListener;
import com.symezo.android.ui.adapters.share.ViewListener;

public class ExpiresAtViewModel extends BaseViewModel {

    public ExpiresAtViewModel(ViewListener listener, AdapterListener adapterListener) {
        super(listener, adapterListener);
    }

    @Override
    public int getType() {
        return 5;
    }
}
