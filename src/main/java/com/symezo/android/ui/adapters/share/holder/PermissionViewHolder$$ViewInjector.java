/*
 * Binds PermissionViewHolder's icon and label fields to views found by id in its row, failing if
 * either is missing, and nulls both in reset.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PermissionViewHolder$$ViewInjector<T extends PermissionViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, 2131820856, "field 'imagePermission'");
    target.imagePermission = (ImageView) finder.castView(view, 2131820856, "field 'imagePermission'");
    view = (View) finder.findRequiredView(source, 2131820834, "field 'permissionView'");
    // The same id is cast to ImageView for OwnerViewHolder, so in the permission row's layout it
    // must be a TextView.
    target.permissionView = (TextView) finder.castView(view, 2131820834, "field 'permissionView'");
  }

  @Override public void reset(T target) {
    target.imagePermission = null;
    target.permissionView = null;
  }
}
