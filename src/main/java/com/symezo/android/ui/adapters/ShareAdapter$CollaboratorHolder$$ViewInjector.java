/*
 * Attaches the eight views of a collaborator row to a CollaboratorHolder. inject must run before
 * the holder uses any field, because the holder's constructor sets a click listener on commentView
 * right after injection. Each lookup fails if its id is absent from the row or the view has
 * another type. reset clears every field so the holder no longer points at the row's views.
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

public class ShareAdapter$CollaboratorHolder$$ViewInjector<T extends ShareAdapter.CollaboratorHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The avatar, status, name, date, comment, permission and menu ids are the same ones the
        // owner row looks up, because both holders inflate the same row layout.
        view = finder.findRequiredView(source, R.id.imageAvatar, "field 'avatarView'");
        target.avatarView = finder.castView(view, R.id.imageAvatar, "field 'avatarView'");
        view = finder.findRequiredView(source, R.id.imageSharing, "field 'shareStatusView'");
        target.shareStatusView = finder.castView(view, R.id.imageSharing, "field 'shareStatusView'");
        view = finder.findRequiredView(source, R.id.textName, "field 'nameView'");
        target.nameView = finder.castView(view, R.id.textName, "field 'nameView'");
        view = finder.findRequiredView(source, R.id.textDate, "field 'metaView'");
        target.metaView = finder.castView(view, R.id.textDate, "field 'metaView'");
        view = finder.findRequiredView(source, R.id.textCompany, "field 'companyView'");
        target.companyView = finder.castView(view, R.id.textCompany, "field 'companyView'");
        // Here buttonComment must be a CommentView. In the comment row the same id is cast to an
        // EditText, which works because the two rows come from different layouts.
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
        target.companyView = null;
        target.commentView = null;
        target.permissionView = null;
        target.contextView = null;
    }
}
