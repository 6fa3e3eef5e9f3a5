/*
 * Binds the already-invited sheet's header image and list by resource id. Both views are required,
 * so ButterKnife's findRequiredView fails if the layout lacks either id. reset drops both
 * references.
 */
package com.symezo.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class AlreadyInvitedBottomSheetDialogFragment$$ViewInjector<T extends AlreadyInvitedBottomSheetDialogFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'headerView'");
    target.headerView = finder.castView(view, R.id.header, "field 'headerView'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    target.headerView = null;
    target.recyclerView = null;
  }
}
