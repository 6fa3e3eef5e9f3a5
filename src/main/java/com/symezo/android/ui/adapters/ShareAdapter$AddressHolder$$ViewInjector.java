/*
 * Binds the three views of one suggested-address row into an AddressHolder, and clears them again
 * on reset. inject finds the name label, the email label and the selection checkbox by id in the
 * row view, then casts each one to its field type. reset drops all three references.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ShareAdapter$AddressHolder$$ViewInjector<T extends ShareAdapter.AddressHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The quoted field name only labels the error raised when the id is missing or the view
        // has the wrong type.
        view = finder.findRequiredView(source, R.id.textName, "field 'nameView'");
        target.nameView = finder.castView(view, R.id.textName, "field 'nameView'");
        view = finder.findRequiredView(source, R.id.textEmail, "field 'emailView'");
        target.emailView = finder.castView(view, R.id.textEmail, "field 'emailView'");
        view = finder.findRequiredView(source, R.id.checkbox, "field 'emailSelectCheckBox'");
        target.emailSelectCheckBox = finder.castView(view, R.id.checkbox, "field 'emailSelectCheckBox'");
    }

    @Override public void reset(T target) {
        target.nameView = null;
        target.emailView = null;
        target.emailSelectCheckBox = null;
    }
}
