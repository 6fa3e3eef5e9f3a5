/*
 * Attaches the permission icon and its label to a PermissionHolder, and clears them on reset. Here
 * buttonPermission becomes a TextView, while the collaborator row binds the same id as an
 * ImageView. The rows come from different layouts, so each cast matches its own layout.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;

public class ShareAdapter$PermissionHolder$$ViewInjector<T extends ShareAdapter.PermissionHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.imagePermission, "field 'imagePermission'");
        target.imagePermission = finder.castView(view, R.id.imagePermission, "field 'imagePermission'");
        view = finder.findRequiredView(source, R.id.buttonPermission, "field 'permissionView'");
        target.permissionView = finder.castView(view, R.id.buttonPermission, "field 'permissionView'");
    }

    @Override public void reset(T target) {
        target.imagePermission = null;
        target.permissionView = null;
    }
}
