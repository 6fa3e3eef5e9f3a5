/*
 * Binds the icon and text views of an attachment-option row holder by id and later clears them.
 * Each lookup requires the view to exist and to cast to the field's type, otherwise ButterKnife
 * fails with the quoted field name.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class AddAttachAdapter$AttachViewHolder$$ViewInjector<T extends AddAttachAdapter.AttachViewHolder>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.icon, "field 'iconView'");
        target.iconView = (ImageView) finder.castView(view, R.id.icon, "field 'iconView'");

        view = (View) finder.findRequiredView(source, R.id.text, "field 'textView'");
        target.textView = (TextView) finder.castView(view, R.id.text, "field 'textView'");
    }

    @Override
    public void reset(T target) {
        // Clearing both fields drops the holder's view references when it is reset.
        target.iconView = null;
        target.textView = null;
    }
}
