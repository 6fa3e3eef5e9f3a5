/*
 * Binds the add-image tile's icon view into its holder during ButterKnife injection and clears it
 * again on reset.
 */
package com.symezo.android.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

public class ItemImagesAdapter$NewImageViewHolder$$ViewInjector<T extends ItemImagesAdapter.NewImageViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the view is absent, and castView converts it to the field's
        // type.
        view = finder.findRequiredView(source, 2131820814, "field 'addImageIcon'");
        target.addImageIcon = finder.castView(view, 2131820814, "field 'addImageIcon'");
    }

    @Override public void reset(T target) {
        target.addImageIcon = null;
    }
}
