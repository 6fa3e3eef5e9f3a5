/*
 * Connects a role row holder to its text field: inject finds the required view with id
 * roleEditText in source and casts it into mEditText, and reset sets that field back to null.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class RolesAdapter$RoleVH$$ViewInjector<T extends RolesAdapter.RoleVH> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.roleEditText, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.roleEditText, "field 'mEditText'");
  }

  @Override
  public void reset(T target) {
    target.mEditText = null;
  }
}
