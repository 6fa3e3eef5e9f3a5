/*
 * Binds the image page fragment's views. inject first lets the base fragment injector bind its own
 * fields, then looks up the zoomable photo view, the reload layout, the reload button and the
 * progress view by id. reset clears the base fields first and then these four. Only the photo view
 * is cast; the others are kept as plain views.
 */
package com.symezo.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.ui.fragments.BaseFragment$$ViewInjector;

public class AttachesGalleryActivity$ImageAttachFragment$$ViewInjector<T extends AttachesGalleryActivity.ImageAttachFragment> extends BaseFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // Base bindings come first, so the fragment's inherited fields are set before its own.
    super.inject(finder, target, source);

    // View resource at id=0x7f110086
    View view = (View) finder.findRequiredView(source, 2131820678, "field 'imageView'");
    // Cast result to type uk.co.senab.photoview.PhotoView
    target.imageView = (uk.co.senab.photoview.PhotoView) finder.castView(view, 2131820678, "field 'imageView'");

    // View resource at id=0x7f1100e5
    view = (View) finder.findRequiredView(source, 2131820773, "field 'reloadLayout'");
    target.reloadLayout = view;

    // View resource at id=0x7f1100e6
    view = (View) finder.findRequiredView(source, 2131820774, "field 'reloadView'");
    target.reloadView = view;

    // View resource at id=0x7f11009e
    view = (View) finder.findRequiredView(source, 2131820702, "field 'progressView'");
    target.progressView = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.imageView = null;
    target.reloadLayout = null;
    target.reloadView = null;
    target.progressView = null;
  }
}
