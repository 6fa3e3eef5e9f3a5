/*
 * Wires the four view fields of an assignee row holder by finding each view by id in the source
 * and casting it to the field's type, and clears them again on reset. The holder's constructor
 * starts this through ButterKnife.inject, so the fields are set before any bind code reads them.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.views.RoundView;
import com.facebook.stetho.R;

public class AssignListAdapter$ProfileViewHolder$$ViewInjector<T extends AssignListAdapter.ProfileViewHolder>
    implements ButterKnife.Injector<T> {

  /**
   * Each view is found and then cast using the same id and description text, so an error message
   * names the field that could not be bound.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820780, "field 'avatarView'");
    target.avatarView = (RoundView) finder.castView(view, 2131820780, "field 'avatarView'");
    view = finder.findRequiredView(source, 2131820781, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, 2131820781, "field 'nameView'");
    view = finder.findRequiredView(source, 2131820759, "field 'emailView'");
    target.emailView = (TextView) finder.castView(view, 2131820759, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'");
    target.checkbox = (CheckBox) finder.castView(view, R.id.checkbox, "field 'checkbox'");
  }

  /**
   * Nulls exactly the four fields that inject assigns, so the holder stops referencing the row's
   * views.
   */
  @Override public void reset(T target) {
    target.avatarView = null;
    target.nameView = null;
    target.emailView = null;
    target.checkbox = null;
  }
}
