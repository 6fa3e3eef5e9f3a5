/*
 * Binds RtoView's two NumberPicker fields to the views with these ids inside the view's own layout
 * and nulls them again on reset. ButterKnife.inject calls inject, and findRequiredView fails when
 * an id is missing.
 */
package com.symezo.android.ui.views;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.ButterKnife;

public class RtoView$$ViewInjector<T extends RtoView> implements ButterKnife.Injector<T> {
    public RtoView$$ViewInjector() {
    }

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view = (View)finder.findRequiredView(source, 2131820967, "field \'mPickerHours\'");
        target.mPickerHours = (NumberPicker)finder.castView(view, 2131820967, "field \'mPickerHours\'");
        view = (View)finder.findRequiredView(source, 2131820968, "field \'mPickerMinutes\'");
        target.mPickerMinutes = (NumberPicker)finder.castView(view, 2131820968, "field \'mPickerMinutes\'");
    }

    @Override
    public void reset(T target) {
        target.mPickerHours = null;
        target.mPickerMinutes = null;
    }
}
