/*
 * Declares an abstract RecyclerView adapter base that adds nothing to RecyclerView.Adapter.
 */
package com.symezo.android.ui.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
