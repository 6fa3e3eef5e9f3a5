/*
 * Binds AudioPlayView's four public fields from its layout and nulls them on reset. nameView and
 * descriptionView are looked up by profile__name and profile__premium_text, so the player layout
 * must carry those ids. Each lookup is required, and a missing id stops injection with an error
 * naming the field.
 */
package com.symezo.android.ui.views;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class AudioPlayView$$ViewInjector<T extends AudioPlayView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile__name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.profile__name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.profile__premium_text, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.profile__premium_text, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.audio_player__button, "field 'button'");
    target.button = finder.castView(view, R.id.audio_player__button, "field 'button'");
    view = finder.findRequiredView(source, R.id.audio_player__seekbar, "field 'seekBarProgress'");
    target.seekBarProgress = finder.castView(view, R.id.audio_player__seekbar, "field 'seekBarProgress'");
  }

  @Override public void reset(T target) {
    target.nameView = null;
    target.descriptionView = null;
    target.button = null;
    target.seekBarProgress = null;
  }
}
