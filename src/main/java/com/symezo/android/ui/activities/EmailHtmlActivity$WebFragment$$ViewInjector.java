/*
 * Binds the web view of EmailHtmlActivity.WebFragment after the BaseFragment injector has bound
 * the inherited fields. On reset it clears the inherited fields first and then the web view.
 */
package com.symezo.android.ui.activities;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.symezo.android.ui.fragments.BaseFragment$$ViewInjector;

public class EmailHtmlActivity$WebFragment$$ViewInjector<T extends EmailHtmlActivity.WebFragment> extends BaseFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, 2131820701, "field 'webView'");
    target.webView = finder.castView(view, 2131820701, "field 'webView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.webView = null;
  }
}
