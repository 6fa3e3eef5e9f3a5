/*
 * Binds the six views an image holder uses for its preview, delete, play, progress and reload
 * controls, and reset nulls them again. inject has to run before the holder attaches its click
 * listeners, because those listeners go onto these fields, and ImageHolder's constructor calls it
 * first.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseAttachmentAdapter$ImageHolder$$ViewInjector<T extends BaseAttachmentAdapter.ImageHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_view, "field 'headerView'");
    target.headerView = finder.castView(view, R.id.image_view, "field 'headerView'");
    view = finder.findRequiredView(source, R.id.remove_attach, "field 'deleteView'");
    // Fields declared as View take the found view directly; only headerView and progressView need
    // a cast to a narrower type.
    target.deleteView = view;
    view = finder.findRequiredView(source, R.id.play_video, "field 'playView'");
    target.playView = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.element_download, "field 'reloadView'");
    target.reloadView = view;
    view = finder.findRequiredView(source, R.id.reload, "field 'reloadLayout'");
    target.reloadLayout = view;
  }

  @Override public void reset(T target) {
    target.headerView = null;
    target.deleteView = null;
    target.playView = null;
    target.progressView = null;
    target.reloadView = null;
    target.reloadLayout = null;
  }
}
