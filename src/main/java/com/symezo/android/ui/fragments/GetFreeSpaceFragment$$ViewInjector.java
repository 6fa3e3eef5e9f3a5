/*
 * Binds GetFreeSpaceFragment's sendInviteView as a required, cast view after the superclass
 * bindings run. Reset clears it, so the fragment keeps no reference to a destroyed view.
 */
package com.symezo.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class GetFreeSpaceFragment$$ViewInjector<T extends com.symezo.android.ui.fragments.GetFreeSpaceFragment> extends com.symezo.android.ui.fragments.BaseFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, 2131820784, "field 'sendInviteView'");
    target.sendInviteView = finder.castView(view, 2131820784, "field 'sendInviteView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.sendInviteView = null;
  }
}
