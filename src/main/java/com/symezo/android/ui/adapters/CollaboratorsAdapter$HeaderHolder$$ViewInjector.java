/*
 * Fills the header holder's container and access-count text fields from views found by id in the
 * source, and reset sets both back to null so the holder drops its view references. Each lookup is
 * required, so a missing view fails during injection.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CollaboratorsAdapter$HeaderHolder$$ViewInjector<T extends CollaboratorsAdapter.HeaderHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, 2131820981, "field 'layoutHeader'");
    target.layoutHeader = (ViewGroup) finder.castView(view, 2131820981, "field 'layoutHeader'");
    view = (View) finder.findRequiredView(source, 2131820975, "field 'accessView'");
    target.accessView = (TextView) finder.castView(view, 2131820975, "field 'accessView'");
  }

  @Override public void reset(T target) {
    target.layoutHeader = null;
    target.accessView = null;
  }
}
