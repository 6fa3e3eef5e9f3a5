/*
 * Common base for the row models in this package: it stores a ViewListener and an AdapterListener
 * passed at construction and hands them back through getters, while each subclass supplies its own
 * type code.
 */
package com.symezo.android.ui.adapters.share.model;

import com.symezo.android.ui.adapters.share.AdapterListener;
import com.symezo.android.ui.adapters.share.ViewListener;

public abstract class BaseViewModel {

    private ViewListener mViewListener;
    private AdapterListener mAdapterListener;

    public BaseViewModel(ViewListener viewListener, AdapterListener adapterListener) {
        mViewListener = viewListener;
        mAdapterListener = adapterListener;
    }

    public ViewListener getViewListener() {
        return mViewListener;
    }

    public AdapterListener getAdapterListener() {
        return mAdapterListener;
    }

    /**
     * Each subclass here returns a different constant, from 0 for recipients up to 11 for groups.
     */
    public abstract int getType();
}
