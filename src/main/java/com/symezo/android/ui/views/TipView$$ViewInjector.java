/*
 * Binds the four views of an inflated TipView layout to its public fields and clears them in
 * reset. The title and text ids come from the imported com.facebook.stetho.R class, and the others
 * are numeric ids. Every id must exist in source, and title, text and closeBtn are also cast to
 * their field types.
 */
package com.symezo.android.ui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.facebook.stetho.R;

public class TipView$$ViewInjector<T extends com.symezo.android.ui.views.TipView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820741, "field 'container'");
    target.container = view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, 2131820703, "field 'closeBtn'");
    target.closeBtn = finder.castView(view, 2131820703, "field 'closeBtn'");
  }

  @Override public void reset(T target) {
    target.container = null;
    target.title = null;
    target.text = null;
    target.closeBtn = null;
  }
}
