/*
 * Binds the three views of ChecklistSettingsActivity. Each view is looked up under a numeric id,
 * cast, and stored in the matching field. On reset, the same fields are cleared. If a required
 * view is absent, the lookup fails with the description string that names the field.
 */
package com.symezo.android.ui.activities;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

public class ChecklistSettingsActivity$$ViewInjector<T extends ChecklistSettingsActivity> implements ButterKnife.Injector<T> {
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820677, "field 'appBar'");
    target.appBar = finder.castView(view, 2131820677, "field 'appBar'");
    view = finder.findRequiredView(source, 2131820673, "field 'toolbarView'");
    target.toolbarView = finder.castView(view, 2131820673, "field 'toolbarView'");
    view = finder.findRequiredView(source, 2131820676, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, 2131820676, "field 'recyclerView'");
  }

  /**
   * Nulls each bound field so the activity keeps no references to the old views after reset.
   */
  public void reset(T target) {
    target.appBar = null;
    target.toolbarView = null;
    target.recyclerView = null;
  }
}
