/*
 * Fills the four view fields of a DrawerAdapter.ModelViewHolder from its row view and clears them
 * again. inject looks up each view by resource id as a required view, so a layout without one
 * fails with the quoted field name in the error, and casts it to the field's type. reset nulls the
 * same four fields.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class DrawerAdapter$ModelViewHolder$$ViewInjector<T extends DrawerAdapter.ModelViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131820826, "field 'iconView'");
        target.iconView = (ImageView) finder.castView(view, 2131820826, "field 'iconView'");
        view = finder.findRequiredView(source, 2131820838, "field 'sectionNameView'");
        target.sectionNameView = (TextView) finder.castView(view, 2131820838, "field 'sectionNameView'");
        view = finder.findRequiredView(source, 2131820839, "field 'sectionCountNewView'");
        target.sectionCountNewView = (TextView) finder.castView(view, 2131820839, "field 'sectionCountNewView'");
        view = finder.findRequiredView(source, 2131820840, "field 'sectionCountView'");
        target.sectionCountView = (TextView) finder.castView(view, 2131820840, "field 'sectionCountView'");
    }

    /**
     * Sets every field that inject assigned back to null, so the holder keeps no reference to the
     * row's views after it is released.
     */
    @Override
    public void reset(T target) {
        target.iconView = null;
        target.sectionNameView = null;
        target.sectionCountNewView = null;
        target.sectionCountView = null;
    }
}
