/*
 * Binds the gallery activity's two views from a layout source. inject looks up the pager and the
 * toolbar by resource id and casts each to its widget type, and reset clears both fields.
 * ButterKnife's finder throws when a required id is absent or the view has the wrong type.
 */
package com.symezo.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

public class AttachesGalleryActivity$$ViewInjector<T extends AttachesGalleryActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // View resource at id=0x7f110080
    View view = (View) finder.findRequiredView(source, 2131820672, "field 'viewPager'");
    // Cast result to type android.support.v4.view.ViewPager
    target.viewPager = (android.support.v4.view.ViewPager) finder.castView(view, 2131820672, "field 'viewPager'");

    // View resource at id=0x7f110081
    view = (View) finder.findRequiredView(source, 2131820673, "field 'toolbarView'");
    // Cast result to type android.support.v7.widget.Toolbar
    target.toolbarView = (android.support.v7.widget.Toolbar) finder.castView(view, 2131820673, "field 'toolbarView'");
  }

  @Override public void reset(T target) {
    target.viewPager = null;
    target.toolbarView = null;
  }
}
