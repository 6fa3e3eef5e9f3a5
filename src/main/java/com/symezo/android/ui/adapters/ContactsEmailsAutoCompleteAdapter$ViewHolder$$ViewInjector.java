/*
 * Sets the avatar, name and email fields of the contacts dropdown holder from three required views
 * found by id in the source, casting each to its declared type, and reset clears all three. The
 * avatar and name ids are the same ones used for the collaborator row's avatar and name views.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.views.RoundView;

public class ContactsEmailsAutoCompleteAdapter$ViewHolder$$ViewInjector<T extends ContactsEmailsAutoCompleteAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, 2131820780, "field 'avatarView'");
    target.avatarView = (RoundView) finder.castView(view, 2131820780, "field 'avatarView'");
    view = (View) finder.findRequiredView(source, 2131820781, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, 2131820781, "field 'nameView'");
    view = (View) finder.findRequiredView(source, 2131820759, "field 'emailView'");
    target.emailView = (TextView) finder.castView(view, 2131820759, "field 'emailView'");
  }

  @Override public void reset(T target) {
    target.avatarView = null;
    target.nameView = null;
    target.emailView = null;
  }
}
