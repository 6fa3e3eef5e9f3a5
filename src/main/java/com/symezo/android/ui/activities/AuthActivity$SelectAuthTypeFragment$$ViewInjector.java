/*
 * Connects the auth-type chooser fragment to its five clickable views. inject runs the base
 * injector, then requires each provider, sign-in and sign-up id in source and stores the found
 * View directly, with no cast, since every field is a plain View. reset calls the base reset and
 * nulls all five fields.
 */
package com.symezo.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.fragments.BaseFragment$$ViewInjector;

/**
 * AuthActivity$SelectAuthTypeFragment$$ViewInjector injector for com.symezo.android.ui.activities.AuthActivity$SelectAuthTypeFragment
 */
public class AuthActivity$SelectAuthTypeFragment$$ViewInjector<T extends AuthActivity.SelectAuthTypeFragment> extends BaseFragment$$ViewInjector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        // Each lookup is required, so a layout lacking any of these ids makes injection fail
        // instead of leaving a null field behind.
        view = finder.findRequiredView(source, R.id.auth_twitter, "field 'twitterView'");
        target.twitterView = view;
        view = finder.findRequiredView(source, R.id.auth_facebook, "field 'facebookView'");
        target.facebookView = view;
        view = finder.findRequiredView(source, R.id.auth_google_plus, "field 'googlePlusView'");
        target.googlePlusView = view;
        view = finder.findRequiredView(source, R.id.sign_in_select, "field 'signInSelectView'");
        target.signInSelectView = view;
        view = finder.findRequiredView(source, R.id.sign_up_select, "field 'signUpSelectView'");
        target.signUpSelectView = view;
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        target.twitterView = null;
        target.facebookView = null;
        target.googlePlusView = null;
        target.signInSelectView = null;
        target.signUpSelectView = null;
    }

}
