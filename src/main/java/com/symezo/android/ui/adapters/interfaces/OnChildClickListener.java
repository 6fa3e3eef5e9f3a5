/*
 * Click callback for a row element, receiving the clicked view, the row's model and an id.
 */
package com.symezo.android.ui.adapters.interfaces;

import android.view.View;

import com.symezo.android.ui.models.AdapterModel;

public interface OnChildClickListener<I extends AdapterModel> {
    void onClick(View view, I model, int id);
}
