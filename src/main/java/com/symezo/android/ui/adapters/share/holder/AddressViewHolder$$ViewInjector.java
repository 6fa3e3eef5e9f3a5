/*
 * Binds the address row's name, email and checkbox views into an AddressViewHolder, and clears
 * those references again on reset.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.facebook.stetho.R;

public class AddressViewHolder$$ViewInjector<T extends AddressViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each view is looked up by id in the source and then cast to the type of its field. The label
    // string names the field in the error that is raised when the view is missing.
    view = finder.findRequiredView(source, 2131820781, "field 'nameView'");
    target.nameView = finder.castView(view, 2131820781, "field 'nameView'");
    view = finder.findRequiredView(source, 2131820759, "field 'emailView'");
    target.emailView = finder.castView(view, 2131820759, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.checkbox, "field 'emailSelectCheckBox'");
    target.emailSelectCheckBox = finder.castView(view, R.id.checkbox, "field 'emailSelectCheckBox'");
  }

  @Override public void reset(T target) {
    target.nameView = null;
    target.emailView = null;
    target.emailSelectCheckBox = null;
  }
}
