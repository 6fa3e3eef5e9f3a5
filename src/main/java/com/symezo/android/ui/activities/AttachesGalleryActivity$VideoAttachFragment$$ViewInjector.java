/*
 * Binds the video page fragment's views in the same way as the image page. After the base fragment
 * injector runs, inject finds six views by id. It casts the preview image and the video player to
 * their widget types and keeps the reload layout, reload button, progress view and play button as
 * plain views. reset calls the base reset and then nulls all six fields, so the fragment holds no
 * references into the old view tree.
 */
package com.symezo.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.ui.fragments.BaseFragment$$ViewInjector;

public class AttachesGalleryActivity$VideoAttachFragment$$ViewInjector<T extends AttachesGalleryActivity.VideoAttachFragment> extends BaseFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    // View resource at id=0x7f110086
    View view = (View) finder.findRequiredView(source, 2131820678, "field 'imageView'");
    // Cast result to type android.widget.ImageView
    target.imageView = (android.widget.ImageView) finder.castView(view, 2131820678, "field 'imageView'");

    // View resource at id=0x7f1100e7
    view = (View) finder.findRequiredView(source, 2131820775, "field 'videoView'");
    // Cast result to type android.widget.VideoView
    target.videoView = (android.widget.VideoView) finder.castView(view, 2131820775, "field 'videoView'");

    // View resource at id=0x7f1100e5
    view = (View) finder.findRequiredView(source, 2131820773, "field 'reloadLayout'");
    target.reloadLayout = view;

    // View resource at id=0x7f1100e6
    view = (View) finder.findRequiredView(source, 2131820774, "field 'reloadView'");
    target.reloadView = view;

    // View resource at id=0x7f11009e
    view = (View) finder.findRequiredView(source, 2131820702, "field 'progressView'");
    target.progressView = view;

    // View resource at id=0x7f1100e8
    view = (View) finder.findRequiredView(source, 2131820776, "field 'viewPlayVideo'");
    // The play button overlay is bound as a plain view, since the fragment only shows it, hides it
    // and listens for clicks on it.
    target.viewPlayVideo = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.imageView = null;
    target.videoView = null;
    target.reloadLayout = null;
    target.reloadView = null;
    target.progressView = null;
    target.viewPlayVideo = null;
  }
}
