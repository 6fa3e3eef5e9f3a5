/*
 * Looks up the key label and the checkbox of a CheckboxViewHolder in the source view by id and
 * casts them into the holder's fields; reset sets both fields back to null.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseSettingsAdapter$CheckboxViewHolder$$ViewInjector<T extends BaseSettingsAdapter.CheckboxViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and the quoted field name goes into that
        // failure's message.
        view = finder.findRequiredView(source, R.id.key, "field 'mKeyTextView'");
        target.mKeyTextView = finder.castView(view, R.id.key, "field 'mKeyTextView'");
        view = finder.findRequiredView(source, R.id.checkbox, "field 'mCheckBox'");
        target.mCheckBox = finder.castView(view, R.id.checkbox, "field 'mCheckBox'");
    }

    @Override
    public void reset(T target) {
        target.mKeyTextView = null;
        target.mCheckBox = null;
    }
}
