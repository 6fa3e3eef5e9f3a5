/*
 * Binds the four view fields of a GroupViewHolder to child views in its row, and clears them
 * again. inject looks up each view by id through the ButterKnife finder and then casts it to the
 * field's type. reset nulls the same four fields so the holder no longer refers to the row's
 * views.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.views.GroupAvatarView;
import com.facebook.stetho.R;

public class GroupViewHolder$$ViewInjector<T extends GroupViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when no view with this id exists under source. The description
    // string names the field in that error message.
    view = (View) finder.findRequiredView(source, 2131820781, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, 2131820781, "field 'nameView'");
    view = (View) finder.findRequiredView(source, 2131820759, "field 'emailView'");
    target.emailView = (TextView) finder.castView(view, 2131820759, "field 'emailView'");
    view = (View) finder.findRequiredView(source, R.id.checkbox, "field 'emailSelectCheckBox'");
    target.emailSelectCheckBox = (CheckBox) finder.castView(view, R.id.checkbox, "field 'emailSelectCheckBox'");
    view = (View) finder.findRequiredView(source, 2131820844, "field 'mGroupAvatarView'");
    target.mGroupAvatarView = (GroupAvatarView) finder.castView(view, 2131820844, "field 'mGroupAvatarView'");
  }

  /**
   * Nulls every field that inject sets, so both methods must change together when a view field is
   * added or removed.
   */
  @Override public void reset(T target) {
    target.nameView = null;
    target.emailView = null;
    target.emailSelectCheckBox = null;
    target.mGroupAvatarView = null;
  }
}
