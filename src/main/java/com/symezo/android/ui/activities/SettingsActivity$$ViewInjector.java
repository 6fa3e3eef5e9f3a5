/*
 * Binds the settings activity's toolbar field from the layout during ButterKnife.inject and clears
 * it again on reset.
 */
package com.symezo.android.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class SettingsActivity$$ViewInjector<T extends SettingsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing R.id.toolbar makes this throw, naming the field in the message.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbarView'");
    target.toolbarView = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbarView'");
  }

  @Override public void reset(T target) {
    target.toolbarView = null;
  }
}
