/*
 * Binds the five views shared by BaseDialogFragmentNew layouts (container, title, message and the
 * two buttons) to the target's fields, and clears them again. inject looks up each view by
 * resource id in the source through the ButterKnife finder, which requires the view to exist, then
 * casts it to the field's type. reset sets the same fields back to null so the target stops
 * holding views once its layout is gone. Subclass injectors call both methods first and then add
 * their own fields.
 */
package com.symezo.android.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class BaseDialogFragmentNew$$ViewInjector<T extends BaseDialogFragmentNew>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The quoted field name is only descriptive text the finder uses when it reports a missing
        // or wrongly typed view.
        view = (View) finder.findRequiredView(source, R.id.container, "field 'container'");
        target.container = (FrameLayout) finder.castView(view, R.id.container, "field 'container'");
        view = (View) finder.findRequiredView(source, R.id.dialog_text_title, "field 'textTitle'");
        target.textTitle = (TextView) finder.castView(view, R.id.dialog_text_title, "field 'textTitle'");
        view = (View) finder.findRequiredView(source, R.id.dialog_text_message, "field 'textMessage'");
        target.textMessage = (TextView) finder.castView(view, R.id.dialog_text_message, "field 'textMessage'");
        view = (View) finder.findRequiredView(source, R.id.dialog_button_positive, "field 'btnPositive'");
        target.btnPositive = (Button) finder.castView(view, R.id.dialog_button_positive, "field 'btnPositive'");
        view = (View) finder.findRequiredView(source, R.id.dialog_button_negative, "field 'btnNegative'");
        target.btnNegative = (Button) finder.castView(view, R.id.dialog_button_negative, "field 'btnNegative'");
    }

    @Override
    public void reset(T target) {
        target.container = null;
        target.textTitle = null;
        target.textMessage = null;
        target.btnPositive = null;
        target.btnNegative = null;
    }
}
