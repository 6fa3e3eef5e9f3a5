/*
 * Holds the role label, name label, assign button and checkbox of one list row; the constructor
 * fills these fields by calling ButterKnife.inject on the item view.
 */
package com.symezo.android.ui.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AssignRoleViewHolder extends RecyclerView.ViewHolder {
    public TextView roleTextView;
    public TextView nameTextView;
    public View assignBtn;
    public CheckBox checkBox;

    public AssignRoleViewHolder(View itemView) {
        super(itemView);

        ButterKnife.inject(this, itemView);
    }
}
