/*
 * Binds each view field of a collaborator row holder by finding a view id in the source and
 * storing it, cast to the field's declared type, on the target, and reset clears the same fields.
 * The Finder passed in decides how the source is searched, so the same code serves any source kind
 * it supports.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.views.RoundView;

public class CollaboratorsAdapter$CollaboratorHolder$$ViewInjector<T extends CollaboratorsAdapter.CollaboratorHolder> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a missing id fails here with the quoted field name instead of
   * leaving a null field for bind to hit later.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, 2131820780, "field 'avatarView'");
    target.avatarView = (RoundView) finder.castView(view, 2131820780, "field 'avatarView'");
    view = (View) finder.findRequiredView(source, 2131820781, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, 2131820781, "field 'nameView'");
    view = (View) finder.findRequiredView(source, 2131820842, "field 'expiresAtView'");
    target.expiresAtView = (TextView) finder.castView(view, 2131820842, "field 'expiresAtView'");
    view = (View) finder.findRequiredView(source, 2131820835, "field 'removeView'");
    // removeView and commentView are declared as plain View, so they are stored without a castView
    // step.
    target.removeView = view;
    view = (View) finder.findRequiredView(source, 2131820831, "field 'shareStatusView'");
    target.shareStatusView = (ImageView) finder.castView(view, 2131820831, "field 'shareStatusView'");
    view = (View) finder.findRequiredView(source, 2131820822, "field 'commentView'");
    target.commentView = view;
    view = (View) finder.findRequiredView(source, 2131820834, "field 'permissionView'");
    target.permissionView = (ImageView) finder.castView(view, 2131820834, "field 'permissionView'");
  }

  @Override public void reset(T target) {
    target.avatarView = null;
    target.nameView = null;
    target.expiresAtView = null;
    target.removeView = null;
    target.shareStatusView = null;
    target.commentView = null;
    target.permissionView = null;
  }
}
