/*
 * Shows a section title row whose root view is itself a TextView. bind writes the model's header
 * text into that view, and the cast fails if the row's root is not a TextView.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;
import android.widget.TextView;

import com.symezo.android.ui.adapters.share.model.SectionHeaderViewModel;

public class SectionHeaderViewHolder extends BaseViewHolder<SectionHeaderViewModel> {

  public SectionHeaderViewHolder(View itemView) {
    super(itemView);
  }

  @Override public void bind(SectionHeaderViewModel model) {
    super.bind(model);
    ((TextView) itemView).setText(model.getHeader());
  }
}
