/*
 * Binds the activity's toolbar and recorder view fields by finding each required view in the given
 * source and casting it to the field's type, and clears both fields again on reset.
 */
package com.symezo.android.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.ui.views.AudioRecordView;

public class AudioRecordActivity$$ViewInjector<T extends com.symezo.android.ui.activities.AudioRecordActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup and cast carries a field description so that a failure can name the field it was
    // filling.
    view = (View) finder.findRequiredView(source, 2131820673, "field 'toolbarView'");
    target.toolbarView = (Toolbar) finder.castView(view, 2131820673, "field 'toolbarView'");
    view = (View) finder.findRequiredView(source, 2131820674, "field 'audioRecordView'");
    target.audioRecordView = (AudioRecordView) finder.castView(view, 2131820674, "field 'audioRecordView'");
  }

  /**
   * Nulling both fields means the target no longer holds its views once unbound.
   */
  @Override public void reset(T target) {
    target.toolbarView = null;
    target.audioRecordView = null;
  }
}
