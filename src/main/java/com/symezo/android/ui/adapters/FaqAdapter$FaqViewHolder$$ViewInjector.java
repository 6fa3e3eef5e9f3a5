/*
 * Binds the row views of an FAQ view holder. inject looks up each required view in the source by
 * resource id and casts it to the type of the field it fills. reset sets the same five fields back
 * to null. The string passed with each lookup names the target field, so a missing or wrongly
 * typed view fails in the finder with that field named.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zallanex.expandablelayout.ExpandableLayout;

public class FaqAdapter$FaqViewHolder$$ViewInjector<T extends FaqAdapter.FaqViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, 2131820942, "field 'expandableLayout'");
        target.expandableLayout = (ExpandableLayout) finder.castView(view, 2131820942, "field 'expandableLayout'");
        view = (View) finder.findRequiredView(source, 2131820943, "field 'tvTitle'");
        target.tvTitle = (TextView) finder.castView(view, 2131820943, "field 'tvTitle'");
        view = (View) finder.findRequiredView(source, 2131820945, "field 'tvDescription'");
        target.tvDescription = (TextView) finder.castView(view, 2131820945, "field 'tvDescription'");
        view = (View) finder.findRequiredView(source, 2131820944, "field 'arrowView'");
        target.arrowView = (ImageView) finder.castView(view, 2131820944, "field 'arrowView'");
        // The divider is kept as a plain View, so it is stored without a cast step.
        view = (View) finder.findRequiredView(source, 2131820855, "field 'dividerView'");
        target.dividerView = view;
    }

    @Override
    public void reset(T target) {
        target.expandableLayout = null;
        target.tvTitle = null;
        target.tvDescription = null;
        target.arrowView = null;
        target.dividerView = null;
    }
}
