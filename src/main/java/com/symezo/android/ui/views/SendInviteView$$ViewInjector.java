/*
 * Binds the views of an inflated SendInviteView layout to that view's public fields, and clears
 * them again in reset. inject looks up each id inside source and fails if one is missing. Where
 * the field type is narrower than View, it also casts the view.
 */
package com.symezo.android.ui.views;

import android.view.View;

import butterknife.ButterKnife;

public class SendInviteView$$ViewInjector<T extends com.symezo.android.ui.views.SendInviteView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null, so each of these nine ids has to exist in
    // the layout passed as source.
    view = finder.findRequiredView(source, 2131820702, "field 'progressView'");
    target.progressView = view;
    view = finder.findRequiredView(source, 2131820790, "field 'shareView'");
    // castView is used only for fields typed narrower than View (ShareView, TextView,
    // AutoCompleteTextView), so a view of the wrong class fails here at binding time rather than
    // later at first use.
    target.shareView = finder.castView(view, 2131820790, "field 'shareView'");
    view = finder.findRequiredView(source, 2131820971, "field 'linkView'");
    target.linkView = finder.castView(view, 2131820971, "field 'linkView'");
    view = finder.findRequiredView(source, 2131820759, "field 'emailView'");
    target.emailView = finder.castView(view, 2131820759, "field 'emailView'");
    view = finder.findRequiredView(source, 2131820821, "field 'sendView'");
    target.sendView = view;
    view = finder.findRequiredView(source, 2131820974, "field 'inviteView'");
    target.inviteView = view;
    view = finder.findRequiredView(source, 2131820969, "field 'linkGroup'");
    target.linkGroup = view;
    view = finder.findRequiredView(source, 2131820975, "field 'accessView'");
    target.accessView = finder.castView(view, 2131820975, "field 'accessView'");
    view = finder.findRequiredView(source, 2131820973, "field 'sendProgress'");
    target.sendProgress = view;
  }

  @Override public void reset(T target) {
    target.progressView = null;
    target.shareView = null;
    target.linkView = null;
    target.emailView = null;
    target.sendView = null;
    target.inviteView = null;
    target.linkGroup = null;
    target.accessView = null;
    target.sendProgress = null;
  }
}
