/*
 * Binds the seven view fields of an EditProfileView from a view source and clears them again.
 * `inject` looks up each required child by numeric id and casts the typed ones, and `reset` nulls
 * every field that `inject` set.
 */
package com.symezo.android.ui.views;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class EditProfileView$$ViewInjector<T extends EditProfileView> implements ButterKnife.Injector<T> {

  /**
   * Each lookup uses `findRequiredView`, so a missing child fails at once, and the quoted field
   * name is the text ButterKnife reports on that failure.
   */
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, 2131820781, "field 'nameView'");
    target.nameView = (EditText) finder.castView(view, 2131820781, "field 'nameView'");
    view = (View) finder.findRequiredView(source, 2131820923, "field 'surnameView'");
    target.surnameView = (EditText) finder.castView(view, 2131820923, "field 'surnameView'");
    view = (View) finder.findRequiredView(source, 2131820759, "field 'emailView'");
    target.emailView = (TextView) finder.castView(view, 2131820759, "field 'emailView'");
    view = (View) finder.findRequiredView(source, 2131820926, "field 'signOutView'");
    // `signOutView`, `deleteAccountView` and `changePasswordView` are plain `View` fields, so they
    // are assigned without a `castView` step.
    target.signOutView = view;
    view = (View) finder.findRequiredView(source, 2131820925, "field 'deleteAccountView'");
    target.deleteAccountView = view;
    view = (View) finder.findRequiredView(source, 2131820780, "field 'avatarView'");
    target.avatarView = (ImageView) finder.castView(view, 2131820780, "field 'avatarView'");
    view = (View) finder.findRequiredView(source, 2131820924, "field 'changePasswordView'");
    target.changePasswordView = view;
  }

  /**
   * Clears the same seven fields that `inject` assigns, so the target no longer holds its child
   * views.
   */
  @Override
  public void reset(T target) {
    target.nameView = null;
    target.surnameView = null;
    target.emailView = null;
    target.signOutView = null;
    target.deleteAccountView = null;
    target.avatarView = null;
    target.changePasswordView = null;
  }
}
