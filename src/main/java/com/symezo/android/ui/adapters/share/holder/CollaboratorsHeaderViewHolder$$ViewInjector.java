/*
 * Finds the header's count label and expand button by id, casts them to their field types and
 * stores them on the holder. Reset clears both fields.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;

import butterknife.ButterKnife;

public class CollaboratorsHeaderViewHolder$$ViewInjector<T extends CollaboratorsHeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820836, "field 'countView'");
    target.countView = finder.castView(view, 2131820836, "field 'countView'");
    view = finder.findRequiredView(source, 2131820837, "field 'expandButton'");
    target.expandButton = finder.castView(view, 2131820837, "field 'expandButton'");
  }

  @Override public void reset(T target) {
    target.countView = null;
    target.expandButton = null;
  }
}
