/*
 * Binds DrawerView's widget fields. inject looks up each view by its id in source through the
 * Finder's required lookup, which fails when a view is missing, and casts it to the field's type;
 * reset sets all eight fields back to null.
 */
package com.symezo.android.ui.views;

import android.view.View;

import butterknife.ButterKnife;

public class DrawerView$$ViewInjector<T extends DrawerView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // drawerHeaderGroup is declared as a plain View, so it is assigned without castView.
    view = (View) finder.findRequiredView(source, 2131820915, "field 'drawerHeaderGroup'");
    target.drawerHeaderGroup = view;
    view = (View) finder.findRequiredView(source, 2131820781, "field 'nameView'");
    target.nameView = finder.castView(view, 2131820781, "field 'nameView'");
    view = (View) finder.findRequiredView(source, 2131820759, "field 'emailView'");
    target.emailView = finder.castView(view, 2131820759, "field 'emailView'");
    view = (View) finder.findRequiredView(source, 2131820918, "field 'notesView'");
    target.notesView = finder.castView(view, 2131820918, "field 'notesView'");
    view = (View) finder.findRequiredView(source, 2131820889, "field 'spaceView'");
    target.spaceView = finder.castView(view, 2131820889, "field 'spaceView'");
    view = (View) finder.findRequiredView(source, 2131820780, "field 'avatarView'");
    target.avatarView = finder.castView(view, 2131820780, "field 'avatarView'");
    view = (View) finder.findRequiredView(source, 2131820920, "field 'bellView'");
    target.bellView = finder.castView(view, 2131820920, "field 'bellView'");
    view = (View) finder.findRequiredView(source, 2131820921, "field 'drawerList'");
    target.drawerList = finder.castView(view, 2131820921, "field 'drawerList'");
  }

  /**
   * After reset, the fields hold no views until inject runs again.
   */
  @Override public void reset(T target) {
    target.drawerHeaderGroup = null;
    target.nameView = null;
    target.emailView = null;
    target.notesView = null;
    target.spaceView = null;
    target.avatarView = null;
    target.bellView = null;
    target.drawerList = null;
  }
}
