/*
 * Binds six views of an inflated SendShareView layout to its public fields and nulls them in
 * reset. Each id must be present in source or findRequiredView fails. shareView and linkView are
 * also cast to their narrower field types, while the other four stay plain View.
 */
package com.symezo.android.ui.views;

import android.view.View;

import butterknife.ButterKnife;

public class SendShareView$$ViewInjector<T extends com.symezo.android.ui.views.SendShareView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820702, "field 'progressView'");
    target.progressView = view;
    view = finder.findRequiredView(source, 2131820790, "field 'shareView'");
    target.shareView = finder.castView(view, 2131820790, "field 'shareView'");
    view = finder.findRequiredView(source, 2131820971, "field 'linkView'");
    target.linkView = finder.castView(view, 2131820971, "field 'linkView'");
    view = finder.findRequiredView(source, 2131820974, "field 'inviteView'");
    target.inviteView = view;
    view = finder.findRequiredView(source, 2131820976, "field 'inviteEmailView'");
    target.inviteEmailView = view;
    view = finder.findRequiredView(source, 2131820969, "field 'linkGroup'");
    target.linkGroup = view;
  }

  /**
   * Clears all six fields set by inject, so the view no longer holds references to its children
   * after unbinding.
   */
  @Override public void reset(T target) {
    target.progressView = null;
    target.shareView = null;
    target.linkView = null;
    target.inviteView = null;
    target.inviteEmailView = null;
    target.linkGroup = null;
  }
}
