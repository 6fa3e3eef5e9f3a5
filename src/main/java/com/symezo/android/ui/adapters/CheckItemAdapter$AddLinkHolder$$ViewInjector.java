/*
 * Wires an add-link holder's data, image and property fields to views found by id in the source;
 * reset clears all three fields.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CheckItemAdapter$AddLinkHolder$$ViewInjector<T extends CheckItemAdapter.AddLinkHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dataView, "field 'dataView'");
    // dataView and imageView are plain View fields on this holder, so only propertyView goes
    // through castView.
    target.dataView = view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = view;
    view = finder.findRequiredView(source, R.id.propertyView, "field 'propertyView'");
    target.propertyView = finder.castView(view, R.id.propertyView, "field 'propertyView'");
  }

  @Override public void reset(T target) {
    target.dataView = null;
    target.imageView = null;
    target.propertyView = null;
  }
}
