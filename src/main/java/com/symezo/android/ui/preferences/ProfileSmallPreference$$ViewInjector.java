/*
 * Binds the profile card's views to ProfileSmallPreference's public fields and clears them again.
 * inject looks up each layout id under source through the ButterKnife finder, casting where the
 * field is narrower than View, and reset nulls the same sixteen fields so the target no longer
 * holds the views.
 */
package com.symezo.android.ui.preferences;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ProfileSmallPreference$$ViewInjector<T extends ProfileSmallPreference> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required: if any id is absent from source, the finder raises an error instead
   * of leaving a null field, so a layout that drops one of these ids breaks injection. Fields
   * typed View take the found view directly, while TextView and ImageView fields go through
   * castView, which names the field in its error if the type does not match.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile__change, "field 'editProfileView'");
    target.editProfileView = finder.castView(view, R.id.profile__change, "field 'editProfileView'");
    view = finder.findRequiredView(source, R.id.profile__text__group, "field 'textGroup'");
    target.textGroup = view;
    view = finder.findRequiredView(source, R.id.profile__no_premium, "field 'layoutNoPremium'");
    target.layoutNoPremium = view;
    view = finder.findRequiredView(source, R.id.profile__premium, "field 'layoutPremium'");
    target.layoutPremium = view;
    view = finder.findRequiredView(source, R.id.profile__name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.profile__name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.profile__email, "field 'emailView'");
    target.emailView = finder.castView(view, R.id.profile__email, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.profile__space__text, "field 'spaceView'");
    target.spaceView = finder.castView(view, R.id.profile__space__text, "field 'spaceView'");
    view = finder.findRequiredView(source, R.id.profile__notes__text, "field 'notesView'");
    target.notesView = finder.castView(view, R.id.profile__notes__text, "field 'notesView'");
    // profile__days__text feeds daysViews and profile__days feeds daysLeftView; bind writes the
    // day count into the first and the plural label into the second.
    view = finder.findRequiredView(source, R.id.profile__days__text, "field 'daysViews'");
    target.daysViews = finder.castView(view, R.id.profile__days__text, "field 'daysViews'");
    view = finder.findRequiredView(source, R.id.profile__days, "field 'daysLeftView'");
    target.daysLeftView = finder.castView(view, R.id.profile__days, "field 'daysLeftView'");
    view = finder.findRequiredView(source, R.id.profile__avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.profile__avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.profile__premium_back, "field 'imagePremium'");
    target.imagePremium = view;
    view = finder.findRequiredView(source, R.id.profile__get_space, "field 'getSpaceView'");
    target.getSpaceView = view;
    view = finder.findRequiredView(source, R.id.profile__premium_subtext, "field 'premiumView'");
    target.premiumView = view;
    view = finder.findRequiredView(source, R.id.profile__extend__btn, "field 'extendPremiumView'");
    target.extendPremiumView = view;
    view = finder.findRequiredView(source, R.id.profile__premium_text, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.profile__premium_text, "field 'descriptionView'");
  }

  /**
   * Nulls exactly the fields inject set; the target must not use them again until it is injected
   * anew.
   */
  @Override public void reset(T target) {
    target.editProfileView = null;
    target.textGroup = null;
    target.layoutNoPremium = null;
    target.layoutPremium = null;
    target.nameView = null;
    target.emailView = null;
    target.spaceView = null;
    target.notesView = null;
    target.daysViews = null;
    target.daysLeftView = null;
    target.avatarView = null;
    target.imagePremium = null;
    target.getSpaceView = null;
    target.premiumView = null;
    target.extendPremiumView = null;
    target.descriptionView = null;
  }
}
