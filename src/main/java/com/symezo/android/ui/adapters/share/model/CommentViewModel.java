/*
 * Row model with no data of its own; it passes both listeners to BaseViewModel and identifies
 * itself with type code 3.
 */
package com.symezo.android.ui.adapters.share.model;

import com.symezo.android.ui.adapters.share.AdapterListener;
import com.symezo.android.ui.adapters.share.ViewListener;

public class CommentViewModel extends BaseViewModel {

    public CommentViewModel(ViewListener listener, AdapterListener adapterListener) {
        super(listener, adapterListener);
    }

    @Override
    public int getType() {
        return 3;
    }
}
