/*
 * Assigns FABAdapterImpl.ViewHolder's text view, icon view and group view from an inflated layout,
 * and nulls them again in reset. Every lookup is required, so a missing id fails with the quoted
 * field name. The group view is stored as a plain View without a cast.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class FABAdapterImpl$ViewHolder$$ViewInjector<T extends FABAdapterImpl.ViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131820680, "field 'textView'");
        target.textView = (TextView) finder.castView(view, 2131820680, "field 'textView'");
        view = finder.findRequiredView(source, 2131820771, "field 'floatButton'");
        target.floatButton = (ImageView) finder.castView(view, 2131820771, "field 'floatButton'");
        view = finder.findRequiredView(source, 2131820770, "field 'buttonGroup'");
        target.buttonGroup = view;
    }

    @Override
    public void reset(T target) {
        target.textView = null;
        target.floatButton = null;
        target.buttonGroup = null;
    }
}
