/*
 * Attaches the views of the owner row to an OwnerHolder. The row uses the same layout as a
 * collaborator row, so these lookups mirror the collaborator ones, except that no company label is
 * looked up. Every lookup is required: a missing id or a view of the wrong type fails during
 * injection, before the holder's constructor carries on.
 */
package com.symezo.android.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.R;
import com.symezo.android.ui.views.CommentView;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.RoundView;

public class ShareAdapter$OwnerHolder$$ViewInjector<T extends ShareAdapter.OwnerHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.imageAvatar, "field 'avatarView'");
        target.avatarView = finder.castView(view, R.id.imageAvatar, "field 'avatarView'");
        // The status, comment, permission and menu views are still required here, even though
        // OwnerHolder hides all four straight after injection. The shared layout therefore has to
        // keep them.
        view = finder.findRequiredView(source, R.id.imageSharing, "field 'shareStatusView'");
        target.shareStatusView = finder.castView(view, R.id.imageSharing, "field 'shareStatusView'");
        view = finder.findRequiredView(source, R.id.textName, "field 'nameView'");
        target.nameView = finder.castView(view, R.id.textName, "field 'nameView'");
        view = finder.findRequiredView(source, R.id.textDate, "field 'metaView'");
        target.metaView = finder.castView(view, R.id.textDate, "field 'metaView'");
        view = finder.findRequiredView(source, R.id.buttonComment, "field 'commentView'");
        target.commentView = finder.castView(view, R.id.buttonComment, "field 'commentView'");
        view = finder.findRequiredView(source, R.id.buttonPermission, "field 'permissionView'");
        target.permissionView = finder.castView(view, R.id.buttonPermission, "field 'permissionView'");
        view = finder.findRequiredView(source, R.id.buttonMenuContext, "field 'contextView'");
        target.contextView = finder.castView(view, R.id.buttonMenuContext, "field 'contextView'");
    }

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
