/*
 * Binds the background image, logo image and progress view of an ItemAdapter.LogoHolder by id from
 * the source, and reset clears all three fields.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

public class ItemAdapter$LogoHolder$$ViewInjector<T extends ItemAdapter.LogoHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820964, "field 'backgroundView'");
    target.backgroundView = finder.castView(view, 2131820964, "field 'backgroundView'");
    view = finder.findRequiredView(source, 2131820965, "field 'logoView'");
    target.logoView = finder.castView(view, 2131820965, "field 'logoView'");
    view = finder.findRequiredView(source, 2131820702, "field 'progressView'");
    // No castView call here because the field is declared as a plain View.
    target.progressView = view;
  }

  @Override public void reset(T target) {
    target.backgroundView = null;
    target.logoView = null;
    target.progressView = null;
  }
}
