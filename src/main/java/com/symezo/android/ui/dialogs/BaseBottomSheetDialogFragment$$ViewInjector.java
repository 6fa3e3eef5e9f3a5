/*
 * Binds the recycler view of the bottom sheet layout into mRecyclerView and clears it on reset.
 * The lookup is required, so inject fails when the layout lacks that id.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseBottomSheetDialogFragment$$ViewInjector<T extends BaseBottomSheetDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
  }
}
