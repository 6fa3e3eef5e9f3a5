/*
 * Binds the release-change list of a WhatsNewDialog. inject runs the base binding first, then
 * finds the required view by id and casts it to RecyclerView for the recyclerView field. reset
 * nulls that field after the base reset.
 */
package com.symezo.android.ui.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class WhatsNewDialog$$ViewInjector<T extends WhatsNewDialog> extends BaseDialogFragmentNew$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.dialogReleaseChangeRecyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.dialogReleaseChangeRecyclerView, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.recyclerView = null;
  }
}
