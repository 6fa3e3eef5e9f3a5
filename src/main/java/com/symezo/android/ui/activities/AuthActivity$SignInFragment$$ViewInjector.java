/*
 * Binds the sign-in fragment's fields to views in its layout and releases them again. inject lets
 * the base injector run first, then fetches seven required views, casting the text fields, sign
 * button and icons to their widget types, and finally looks up two error labels as optional. reset
 * mirrors this by calling the base reset and setting all nine fields to null.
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
 * AuthActivity$SignInFragment$$ViewInjector injector for com.symezo.android.ui.activities.AuthActivity$SignInFragment
 */
public class AuthActivity$SignInFragment$$ViewInjector<T extends AuthActivity.SignInFragment> extends BaseFragment$$ViewInjector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.email, "field 'emailView'");
        target.emailView = (AuthAutoCompleteTextView) finder.castView(view, R.id.email, "field 'emailView'");
        view = finder.findRequiredView(source, R.id.password, "field 'passwordView'");
        target.passwordView = (AuthEditText) finder.castView(view, R.id.password, "field 'passwordView'");
        view = finder.findRequiredView(source, R.id.sign, "field 'signView'");
        target.signView = (TextView) finder.castView(view, R.id.sign, "field 'signView'");
        // reset_password and progress are kept as plain Views, so they are only looked up and
        // never cast.
        view = finder.findRequiredView(source, R.id.reset_password, "field 'resetPassword'");
        target.resetPassword = view;
        view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
        target.progressView = view;
        view = finder.findRequiredView(source, R.id.email_icon, "field 'emailIconView'");
        target.emailIconView = (ImageView) finder.castView(view, R.id.email_icon, "field 'emailIconView'");
        view = finder.findRequiredView(source, R.id.password_icon, "field 'passwordIconView'");
        target.passwordIconView = (ImageView) finder.castView(view, R.id.password_icon, "field 'passwordIconView'");
        // The error labels are optional lookups, so a layout without email_error or password_error
        // leaves the field null instead of failing, and the fragment then passes that null on to
        // setErrorView.
        view = finder.findOptionalView(source, R.id.email_error, null);
        target.emailErrorView = (TextView) finder.castView(view, R.id.email_error, "field 'emailErrorView'");
        view = finder.findOptionalView(source, R.id.password_error, null);
        target.passwordErrorView = (TextView) finder.castView(view, R.id.password_error, "field 'passwordErrorView'");
    }

    /**
     * Fields are cleared in the same order they were bound, after the base class has cleared its
     * own.
     */
    @Override
    public void reset(T target) {
        super.reset(target);

        target.emailView = null;
        target.passwordView = null;
        target.signView = null;
        target.resetPassword = null;
        target.progressView = null;
        target.emailIconView = null;
        target.passwordIconView = null;
        target.emailErrorView = null;
        target.passwordErrorView = null;
    }

}
