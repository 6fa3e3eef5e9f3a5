/*
 * Looks up the key and value labels of a KeyValueViewHolder in the source view by id and casts
 * them into the holder's fields; reset sets both fields back to null.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseSettingsAdapter$KeyValueViewHolder$$ViewInjector<T extends BaseSettingsAdapter.KeyValueViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, naming the field in its message.
        view = finder.findRequiredView(source, R.id.key, "field 'mKeyTextView'");
        target.mKeyTextView = finder.castView(view, R.id.key, "field 'mKeyTextView'");
        view = finder.findRequiredView(source, R.id.value, "field 'mValueTextView'");
        target.mValueTextView = finder.castView(view, R.id.value, "field 'mValueTextView'");
    }

    @Override
    public void reset(T target) {
        target.mKeyTextView = null;
        target.mValueTextView = null;
    }
}
