/*
 * Binds the email field, send button and list of a TrustedMailsFragment layout into the fragment's
 * public fields by resource id, after the base class binding, and clears them in reset. The field
 * named emailView is looked up by id domainView, and sendView is kept as a plain View without a
 * cast.
 */
package com.symezo.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class TrustedMailsFragment$$ViewInjector<T extends TrustedMailsFragment> extends BaseFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.domainView, "field 'emailView'");
    target.emailView = (AutoCompleteTextView) finder.castView(view, R.id.domainView, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.sendView, "field 'sendView'");
    target.sendView = view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.emailView = null;
    target.sendView = null;
    target.recyclerView = null;
  }
}
