/*
 * Binds the toolbar and the recipient and sender text views of EmailHtmlActivity, each found under
 * a numeric id and cast to its field type. On reset it sets the three fields back to null, so the
 * activity drops its view references.
 */
package com.symezo.android.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class EmailHtmlActivity$$ViewInjector<T extends EmailHtmlActivity> implements ButterKnife.Injector<T> {
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820673, "field 'toolbarView'");
    target.toolbarView = finder.castView(view, 2131820673, "field 'toolbarView'");
    view = finder.findRequiredView(source, 2131820687, "field 'emailTo'");
    target.emailTo = finder.castView(view, 2131820687, "field 'emailTo'");
    view = finder.findRequiredView(source, 2131820686, "field 'emailFrom'");
    target.emailFrom = finder.castView(view, 2131820686, "field 'emailFrom'");
  }

  public void reset(T target) {
    target.toolbarView = null;
    target.emailTo = null;
    target.emailFrom = null;
  }
}
