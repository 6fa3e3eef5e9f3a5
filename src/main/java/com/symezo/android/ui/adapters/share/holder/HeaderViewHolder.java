/*
 * Holds a header row that adds no views, listeners or binding of its own beyond the base holder.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;

import com.symezo.android.ui.adapters.share.model.HeaderViewModel;

public class HeaderViewHolder extends BaseViewHolder<HeaderViewModel> {

  public HeaderViewHolder(View itemView) {
    super(itemView);
  }
}
