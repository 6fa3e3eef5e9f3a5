/*
 * Binds the toolbar only if the layout has one; findOptionalView gives null when the id is absent,
 * leaving toolbarView null. reset clears the reference.
 */
package com.symezo.android.ui.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseFragment$$ViewInjector<T extends BaseFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.toolbar, null);
    target.toolbarView = finder.castView(view, R.id.toolbar, "field 'toolbarView'");
  }

  @Override public void reset(T target) {
    target.toolbarView = null;
  }
}
