/*
 * Binds the share web view and its progress bar from the layout during ButterKnife.inject, and
 * nulls both fields on reset.
 */
package com.symezo.android.ui.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ShareWebActivity$$ViewInjector<T extends ShareWebActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws, naming the field, if the view is missing, and castView fails likewise if
    // the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.activity_share_web_webview, "field 'webView'");
    target.webView = (WebView) finder.castView(view, R.id.activity_share_web_webview, "field 'webView'");
    view = finder.findRequiredView(source, R.id.activity_share_web_progress, "field 'progressView'");
    target.progressView = (ProgressBar) finder.castView(view, R.id.activity_share_web_progress, "field 'progressView'");
  }

  /**
   * After reset, the activity's null check in onPageFinished skips the progress bar.
   */
  @Override public void reset(T target) {
    target.webView = null;
    target.progressView = null;
  }
}
