/*
 * Binds AudioRecordView's six public fields from the recorder layout and nulls them on reset. Each
 * lookup is required, so a layout without one of these ids fails injection with the field's name.
 * timerGroup is cast to AudioTimerView, so audio_recorder__timer_group must be of that type or
 * castView reports the mismatch.
 */
package com.symezo.android.ui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class AudioRecordView$$ViewInjector<T extends AudioRecordView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.audio_recorder__time, "field 'timerView'");
    target.timerView = finder.castView(view, R.id.audio_recorder__time, "field 'timerView'");
    view = finder.findRequiredView(source, R.id.audio_recorder__subtext_1, "field 'subtextView1'");
    target.subtextView1 = finder.castView(view, R.id.audio_recorder__subtext_1, "field 'subtextView1'");
    view = finder.findRequiredView(source, R.id.audio_recorder__subtext_2, "field 'subtextView2'");
    target.subtextView2 = finder.castView(view, R.id.audio_recorder__subtext_2, "field 'subtextView2'");
    view = finder.findRequiredView(source, R.id.audio_recorder__button, "field 'button'");
    target.button = finder.castView(view, R.id.audio_recorder__button, "field 'button'");
    view = finder.findRequiredView(source, R.id.audio_recorder__delete_button, "field 'deleteButton'");
    target.deleteButton = finder.castView(view, R.id.audio_recorder__delete_button, "field 'deleteButton'");
    view = finder.findRequiredView(source, R.id.audio_recorder__timer_group, "field 'timerGroup'");
    target.timerGroup = finder.castView(view, R.id.audio_recorder__timer_group, "field 'timerGroup'");
  }

  /**
   * Clears the same six fields inject set; the view must not use them afterwards.
   */
  @Override public void reset(T target) {
    target.timerView = null;
    target.subtextView1 = null;
    target.subtextView2 = null;
    target.button = null;
    target.deleteButton = null;
    target.timerGroup = null;
  }
}
