/*
 * Binds the child views of an inflated ItemImagesView layout to that view's public fields, and
 * clears them again. inject looks up each required id through the ButterKnife finder. Where a
 * field is typed narrower than View, the found view is also cast through the finder. reset nulls
 * the same nine fields so the target stops holding the views. A missing required id makes the
 * finder fail, so injection stops at the first absent view rather than leaving a field null.
 */
package com.symezo.android.ui.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ItemImagesView$$ViewInjector<T extends ItemImagesView>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The third argument only names the field in the error message raised when the id is not
        // found.
        view = finder.findRequiredView(source, R.id.layout_container, "field 'fullView'");
        target.fullView = view;
        view = finder.findRequiredView(source, R.id.view_image_header, "field 'headerView'");
        // Only the ImageView, RecyclerView and ProgressBar fields go through castView; plain View
        // fields take the found view as is.
        target.headerView = finder.<ImageView>castView(view, R.id.view_image_header, "field 'headerView'");
        view = finder.findRequiredView(source, R.id.list_small_images, "field 'recyclerView'");
        target.recyclerView = finder.<RecyclerView>castView(view, R.id.list_small_images, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.layout_edit, "field 'editView'");
        target.editView = view;
        view = finder.findRequiredView(source, R.id.button_delete,
                                       "field 'deleteView'");
        target.deleteView = view;
        view = finder.findRequiredView(source, R.id.button_delete_all,
                                       "field 'deleteAllView'");
        target.deleteAllView = view;
        view = finder.findRequiredView(source, R.id.progress_bar,
                                       "field 'progressView'");
        target.progressView = finder.<ProgressBar>castView(view, R.id.progress_bar, "field 'progressView'");
        view = finder.findRequiredView(source, R.id.layout_reload_button, "field 'reloadView'");
        target.reloadView = view;
        view = finder.findRequiredView(source, R.id.layout_reload, "field 'reloadLayout'");
        target.reloadLayout = view;
    }

    @Override
    public void reset(T target) {
        // These nulls mirror the assignments in inject, so a field added there must also be
        // cleared here.
        target.fullView = null;
        target.headerView = null;
        target.recyclerView = null;
        target.editView = null;
        target.deleteView = null;
        target.deleteAllView = null;
        target.progressView = null;
        target.reloadView = null;
        target.reloadLayout = null;
    }
}
