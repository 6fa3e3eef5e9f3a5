/*
 * Binds the email-entry fragment's layout views to its public fields and clears them again. inject
 * lets the base injector bind its shared fields first, then looks up each required id in source
 * and casts it to the field's type. reset also calls the base first, then nulls every field so the
 * fragment keeps no view references once torn down.
 */
package com.symezo.android.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.BaseFragment$$ViewInjector;
import com.symezo.android.ui.views.AuthAutoCompleteTextView;

/**
 * AuthActivity$EmailFragment$$ViewInjector injector for com.symezo.android.ui.activities.AuthActivity$EmailFragment
 */
public class AuthActivity$EmailFragment$$ViewInjector<T extends AuthActivity.EmailFragment> extends BaseFragment$$ViewInjector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.email_icon, "field 'emailIconView'");
        target.emailIconView = (ImageView) finder.castView(view, R.id.email_icon, "field 'emailIconView'");
        view = finder.findRequiredView(source, R.id.email, "field 'emailView'");
        target.emailView = (AuthAutoCompleteTextView) finder.castView(view, R.id.email, "field 'emailView'");
        view = finder.findRequiredView(source, R.id.email_error, "field 'emailErrorView'");
        target.emailErrorView = (TextView) finder.castView(view, R.id.email_error, "field 'emailErrorView'");
        // The ok view is stored as a plain View, so no cast is needed, but a missing id still
        // makes the required lookup fail.
        view = finder.findRequiredView(source, R.id.ok, "field 'okView'");
        target.okView = view;
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        target.emailIconView = null;
        target.emailView = null;
        target.emailErrorView = null;
        target.okView = null;
    }

}
