/*
 * Looks up the key label and the switch of a SwitchViewHolder in the source view by id and casts
 * them into its fields; reset sets both back to null.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseSettingsAdapter$SwitchViewHolder$$ViewInjector<T extends BaseSettingsAdapter.SwitchViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.key, "field 'mKeyTextView'");
        target.mKeyTextView = finder.castView(view, R.id.key, "field 'mKeyTextView'");
        // The switch is found under the switch_item id, while the label uses the same key id as
        // the other row holders.
        view = finder.findRequiredView(source, R.id.switch_item, "field 'mSwitch'");
        target.mSwitch = finder.castView(view, R.id.switch_item, "field 'mSwitch'");
    }

    @Override
    public void reset(T target) {
        target.mKeyTextView = null;
        target.mSwitch = null;
    }
}
