/*
 * Binds the five row views of an invites view holder by resource id. inject finds each required
 * view in the source and casts it to its field's type, and reset sets the same fields back to
 * null. A missing or wrongly typed view fails inside the finder, with the given string naming the
 * field.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.views.RoundView;

public class InvitesAdapter$ViewHolder$$ViewInjector<T extends InvitesAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, 2131820780, "field 'avatarView'");
        target.avatarView = (RoundView) finder.castView(view, 2131820780, "field 'avatarView'");
        view = (View) finder.findRequiredView(source, 2131820781, "field 'nameView'");
        target.nameView = (TextView) finder.castView(view, 2131820781, "field 'nameView'");
        view = (View) finder.findRequiredView(source, 2131820765, "field 'descriptionView'");
        target.descriptionView = (TextView) finder.castView(view, 2131820765, "field 'descriptionView'");
        // The reinvite control is kept as a plain View, so it is stored without a cast.
        view = (View) finder.findRequiredView(source, 2131820846, "field 'reinviteView'");
        target.reinviteView = view;
        view = (View) finder.findRequiredView(source, 2131820845, "field 'bonusView'");
        target.bonusView = (TextView) finder.castView(view, 2131820845, "field 'bonusView'");
    }

    @Override
    public void reset(T target) {
        target.avatarView = null;
        target.nameView = null;
        target.descriptionView = null;
        target.reinviteView = null;
        target.bonusView = null;
    }
}
