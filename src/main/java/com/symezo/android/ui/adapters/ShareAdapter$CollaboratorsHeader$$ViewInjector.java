/*
 * Attaches the count label and the expand arrow of the collapsible collaborator header, and clears
 * both on reset.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ShareAdapter$CollaboratorsHeader$$ViewInjector<T extends ShareAdapter.CollaboratorsHeader> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.textViewsCount, "field 'countView'");
        target.countView = finder.castView(view, R.id.textViewsCount, "field 'countView'");
        // The header's click animation rotates this arrow, and the cast makes it an ImageView as
        // the holder declares.
        view = finder.findRequiredView(source, R.id.buttonExpand, "field 'expandButton'");
        target.expandButton = finder.castView(view, R.id.buttonExpand, "field 'expandButton'");
    }

    @Override public void reset(T target) {
        target.countView = null;
        target.expandButton = null;
    }
}
