/*
 * Binds the sign-up fragment's views by id and clears them on reset. The flow matches the sign-in
 * binder except that there is no reset-password view. The base injection runs first, then six
 * required lookups cast to AuthAutoCompleteTextView, AuthEditText, TextView and ImageView, then
 * two optional error labels.
 */
package com.symezo.android.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.BaseFragment$$ViewInjector;
import com.symezo.android.ui.views.AuthAutoCompleteTextView;
import com.symezo.android.ui.views.AuthEditText;

/**
 * AuthActivity$SignUpFragment$$ViewInjector injector for com.symezo.android.ui.activities.AuthActivity$SignUpFragment
 */
public class AuthActivity$SignUpFragment$$ViewInjector<T extends AuthActivity.SignUpFragment> extends BaseFragment$$ViewInjector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        // findRequiredView fails injection when the id is absent, and castView fails when the
        // found view is not of the field's type, naming the field in its message.
        view = finder.findRequiredView(source, R.id.email, "field 'emailView'");
        target.emailView = (AuthAutoCompleteTextView) finder.castView(view, R.id.email, "field 'emailView'");
        view = finder.findRequiredView(source, R.id.password, "field 'passwordView'");
        target.passwordView = (AuthEditText) finder.castView(view, R.id.password, "field 'passwordView'");
        view = finder.findRequiredView(source, R.id.sign, "field 'signView'");
        target.signView = (TextView) finder.castView(view, R.id.sign, "field 'signView'");
        view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = view;
        view = finder.findRequiredView(source, R.id.email_icon, "field 'emailIconView'");
        target.emailIconView = (ImageView) finder.castView(view, R.id.email_icon, "field 'emailIconView'");
        view = finder.findRequiredView(source, R.id.password_icon, "field 'passwordIconView'");
        target.passwordIconView = (ImageView) finder.castView(view, R.id.password_icon, "field 'passwordIconView'");
        // Optional lookups return null when the id is missing, so emailErrorView and
        // passwordErrorView may be null after injection.
        view = finder.findOptionalView(source, R.id.email_error, null);
        target.emailErrorView = (TextView) finder.castView(view, R.id.email_error, "field 'emailErrorView'");
        view = finder.findOptionalView(source, R.id.password_error, null);
        target.passwordErrorView = (TextView) finder.castView(view, R.id.password_error, "field 'passwordErrorView'");
    }

    /**
     * Every field set in inject is nulled here, so the fragment drops all of its view references.
     */
    @Override
    public void reset(T target) {
        super.reset(target);

        target.emailView = null;
        target.passwordView = null;
        target.signView = null;
        target.progressView = null;
        target.emailIconView = null;
        target.passwordIconView = null;
        target.emailErrorView = null;
        target.passwordErrorView = null;
    }

}
