/*
 * Keeps the model last passed to bind and reaches the adapter and view listeners through it, after
 * the constructor has wired the row's view fields. Subclasses call super.bind first, because both
 * listener getters dereference the stored model and throw a NullPointerException before any bind.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.ui.adapters.share.AdapterListener;
import com.symezo.android.ui.adapters.share.ViewListener;
import com.symezo.android.ui.adapters.share.model.BaseViewModel;

public class BaseViewHolder<T extends BaseViewModel> extends RecyclerView.ViewHolder {

    private T mModel;

    public BaseViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }

    public void bind(T model) {
        mModel = model;
    }

    public T getModel() {
        return mModel;
    }

    public AdapterListener getAdapterListener() {
        return mModel.getAdapterListener();
    }

    public ViewListener getViewListener() {
        return mModel.getViewListener();
    }
}
