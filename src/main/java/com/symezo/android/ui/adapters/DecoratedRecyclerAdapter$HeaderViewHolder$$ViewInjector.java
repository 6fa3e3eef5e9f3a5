/*
 * Binds the header holder's one text view by looking it up by id in the source and casting it to
 * TextView.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class DecoratedRecyclerAdapter$HeaderViewHolder$$ViewInjector<T extends DecoratedRecyclerAdapter.HeaderViewHolder> implements ButterKnife.Injector<T>
{
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131820680, "field 'textView'");
        target.textView = (TextView) finder.castView(view, 2131820680, "field 'textView'");
    }

    /**
     * Clears the text view reference that inject set.
     */
    @Override public void reset(T target) {
        target.textView = null;
    }
}
