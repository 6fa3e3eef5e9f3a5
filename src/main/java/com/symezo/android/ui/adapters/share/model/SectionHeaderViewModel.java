/*
 * Row model that carries only a header string and reports type code 10.
 */
package com.symezo.android.ui.adapters.share.model;

public class SectionHeaderViewModel extends BaseViewModel {

    private String mHeader;

    public SectionHeaderViewModel(String header) {
        // Both listeners are null, so getViewListener and getAdapterListener return null for this
        // row.
        super(null, null);

        mHeader = header;
    }

    @Override
    public int getType() {
        return 10;
    }

    public String getHeader() {
        return mHeader;
    }
}
