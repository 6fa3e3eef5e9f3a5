/*
 * Looks up the eight views of a collaborator row by id, casts each one to its field's type and
 * stores it on the holder. Reset sets all eight back to null.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;

import butterknife.ButterKnife;

public class CollaboratorViewHolder$$ViewInjector<T extends CollaboratorViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820780, "field 'avatarView'");
    target.avatarView = finder.castView(view, 2131820780, "field 'avatarView'");
    view = finder.findRequiredView(source, 2131820831, "field 'shareStatusView'");
    target.shareStatusView = finder.castView(view, 2131820831, "field 'shareStatusView'");
    // The name and comment ids are the same ones the address and comment rows use. Each lookup
    // searches only this row's own view tree.
    view = finder.findRequiredView(source, 2131820781, "field 'nameView'");
    target.nameView = finder.castView(view, 2131820781, "field 'nameView'");
    view = finder.findRequiredView(source, 2131820832, "field 'metaView'");
    target.metaView = finder.castView(view, 2131820832, "field 'metaView'");
    view = finder.findRequiredView(source, 2131820833, "field 'companyView'");
    target.companyView = finder.castView(view, 2131820833, "field 'companyView'");
    view = finder.findRequiredView(source, 2131820822, "field 'commentView'");
    target.commentView = finder.castView(view, 2131820822, "field 'commentView'");
    view = finder.findRequiredView(source, 2131820834, "field 'permissionView'");
    target.permissionView = finder.castView(view, 2131820834, "field 'permissionView'");
    view = finder.findRequiredView(source, 2131820829, "field 'contextView'");
    target.contextView = finder.castView(view, 2131820829, "field 'contextView'");
  }

  @Override public void reset(T target) {
    target.avatarView = null;
    target.shareStatusView = null;
    target.nameView = null;
    target.metaView = null;
    target.companyView = null;
    target.commentView = null;
    target.permissionView = null;
    target.contextView = null;
  }
}
