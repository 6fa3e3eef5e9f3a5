package com.symezo.android.ui.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseVH extends RecyclerView.ViewHolder {

    public BaseVH(View itemView) {
        super(itemView);

        // Runs before subclass field initializers, so a subclass field with an initializer would
        // overwrite its injected view.
        ButterKnife.inject(this, itemView);
    }

    /**
     * Returns the first child when the item view is a group, otherwise the item view itself.
     */
    protected View getItemViewFromHolder() {
        // getChildAt(0) returns null for an empty group.
        return itemView instanceof ViewGroup
                ? ((ViewGroup) itemView).getChildAt(0)
                : itemView;
    }

    public boolean isSwipeEnabledForClickedView() {
        return true;
    }

    public boolean isDragEnabledForClickedView() {
        return true;
    }

    public int getMovementFlags() {
        return 0;
    }
}
