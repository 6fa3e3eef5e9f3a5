/*
 * Binds four views for the collaborator list fragment after the base binder's fields: the recycler
 * list, the progress view, the owner avatar and the owner name. Each view is required, so a
 * missing id makes binding fail. reset sets all four fields back to null.
 */
package com.symezo.android.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class CollaborationListFragment$$ViewInjector<T extends CollaborationListFragment> extends BaseFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'collaboratorsList'");
    target.collaboratorsList = finder.castView(view, R.id.recycler_view, "field 'collaboratorsList'");
    view = finder.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    // progressView is a plain View, so it is assigned without a cast.
    target.progressView = view;
    view = finder.findRequiredView(source, R.id.owner_avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.owner_avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.owner_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.owner_name, "field 'nameView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.collaboratorsList = null;
    target.progressView = null;
    target.avatarView = null;
    target.nameView = null;
  }
}
