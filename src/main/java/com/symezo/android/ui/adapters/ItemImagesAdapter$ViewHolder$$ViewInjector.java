/*
 * Looks up the four views of an image tile in the item view and stores them on the holder. On
 * reset it clears all four, so the holder drops its view references.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

public class ItemImagesAdapter$ViewHolder$$ViewInjector<T extends ItemImagesAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131820728, "field 'imageView'");
        target.imageView = finder.castView(view, 2131820728, "field 'imageView'");
        // The delete and reload views are stored as plain View, so they need no cast.
        view = finder.findRequiredView(source, 2131820796, "field 'deleteView'");
        target.deleteView = view;
        view = finder.findRequiredView(source, 2131820730, "field 'reloadView'");
        target.reloadView = view;
        view = finder.findRequiredView(source, 2131820720, "field 'progressView'");
        target.progressView = finder.castView(view, 2131820720, "field 'progressView'");
    }

    @Override public void reset(T target) {
        target.imageView = null;
        target.deleteView = null;
        target.reloadView = null;
        target.progressView = null;
    }
}
