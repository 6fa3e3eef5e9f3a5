/*
 * Binds the seven view fields of an OwnerViewHolder to child views of its row, and clears them.
 * inject finds each view by id, failing if any is absent, and casts it to the field's declared
 * type. A layout whose view at one of these ids has another class therefore fails at the cast.
 * reset nulls the same seven fields so the holder stops referencing the row's views.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.views.CommentView;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.RoundView;

public class OwnerViewHolder$$ViewInjector<T extends OwnerViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, 2131820780, "field 'avatarView'");
    target.avatarView = (RoundView) finder.castView(view, 2131820780, "field 'avatarView'");
    view = (View) finder.findRequiredView(source, 2131820831, "field 'shareStatusView'");
    target.shareStatusView = (ImageView) finder.castView(view, 2131820831, "field 'shareStatusView'");
    // The nameView id is the same number GroupViewHolder uses. The permissionView id further down
    // is cast to ImageView here, but the same id is cast to TextView for PermissionViewHolder, so
    // its type depends on which row layout holds it.
    view = (View) finder.findRequiredView(source, 2131820781, "field 'nameView'");
    target.nameView = (TextView) finder.castView(view, 2131820781, "field 'nameView'");
    view = (View) finder.findRequiredView(source, 2131820832, "field 'metaView'");
    target.metaView = (TextView) finder.castView(view, 2131820832, "field 'metaView'");
    view = (View) finder.findRequiredView(source, 2131820822, "field 'commentView'");
    target.commentView = (CommentView) finder.castView(view, 2131820822, "field 'commentView'");
    view = (View) finder.findRequiredView(source, 2131820834, "field 'permissionView'");
    target.permissionView = (ImageView) finder.castView(view, 2131820834, "field 'permissionView'");
    view = (View) finder.findRequiredView(source, 2131820829, "field 'contextView'");
    target.contextView = (ContextMenuView) finder.castView(view, 2131820829, "field 'contextView'");
  }

  /**
   * Must clear every field set by inject; keep the two lists in step.
   */
  @Override public void reset(T target) {
    target.avatarView = null;
    target.shareStatusView = null;
    target.nameView = null;
    target.metaView = null;
    target.commentView = null;
    target.permissionView = null;
    target.contextView = null;
  }
}
