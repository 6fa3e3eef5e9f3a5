/*
 * Binds the assign sheet's required list view into mRecyclerView by resource id, failing if the
 * layout lacks it, and nulls that reference on reset.
 */
package com.symezo.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class AssignBottomSheetDialogFragment$$ViewInjector<T extends AssignBottomSheetDialogFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
  }

  @Override public void reset(T target) {
    target.mRecyclerView = null;
  }
}
