/*
 * Renders one collaborator of a share list: name, avatar, status and permission icons, expiry
 * text, company and comment. The owner's own row shows only the name, expiry and avatar. The
 * holder also serves as the popup menu listener for the context button and reports a removal
 * through the view listener.
 */
package com.symezo.android.ui.adapters.share.holder;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.share.model.CollaboratorViewModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.views.CommentView;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.PopupMenuView;
import com.symezo.android.ui.views.RoundView;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Views;

import org.joda.time.DateTime;

public class CollaboratorViewHolder extends BaseViewHolder<CollaboratorViewModel> implements PopupMenuView.ViewListener {

    public TextView nameView;

    public TextView metaView;

    public TextView companyView;

    public CommentView commentView;

    public RoundView avatarView;

    public ImageView shareStatusView;

    public ImageView permissionView;

    public ContextMenuView contextView;

    /**
     * The item view, cast to LinearLayout so that dividers can be toggled. A row layout of any
     * other type throws a ClassCastException in the constructor.
     */
    private LinearLayout mLayout;

    public CollaboratorViewHolder(View itemView) {
        super(itemView);
        mLayout = (LinearLayout) itemView;
    }

    @Override
    public void bind(CollaboratorViewModel model) {
        super.bind(model);

        commentView.setOnClickListener(makeCommentClickListener());

        // Every collaborator row except the last draws a divider at its end. With 3 collaborators,
        // positions 0 and 1 get SHOW_DIVIDER_END and position 2 gets none.
        int divider = model.getPosition() < getAdapterListener().getCollaborators().size() - 1 ?
                LinearLayout.SHOW_DIVIDER_END : LinearLayout.SHOW_DIVIDER_NONE;

        mLayout.setShowDividers(divider);

        CollaborationModel collaborationModel = model.getCollaborationModel();

        // A row belongs to the owner when the recipient id equals the owner id. It then shows the
        // owner's name and avatar and hides each control that acts on a recipient.
        boolean isOwner = collaborationModel.getOwnerId() == collaborationModel.getRecipientId();
        String name = isOwner ? collaborationModel.getDisplayOwner() : collaborationModel.getDisplayName();
        nameView.setText(name);

        shareStatusView.setImageLevel(collaborationModel.getCollaborateStatus());
        Views.setVisible(shareStatusView, !isOwner);

        // A positive expiry is formatted with a date pattern taken from resources. Zero or a
        // negative value falls back to a fixed string resource.
        String meta = collaborationModel.getExpiresAt() > 0 ?
                new DateTime(collaborationModel.getExpiresAt()).toString(AppManager.getString(2131296694)) :
                AppManager.getString(2131296540);

        metaView.setText(meta);

        Views.setVisible(commentView, !isOwner && !TextUtils.isEmpty(collaborationModel.getComment()));
        // Both calls write to permissionView: the status sets the image level and the permission
        // sets the drawable. ImageView keeps the level and applies it to a drawable set
        // afterwards.
        setStatus(collaborationModel.getCollaborateStatus());
        setPermission(collaborationModel.getPermission());
        Views.setVisible(permissionView, !isOwner);

        Images.displayAvatar(avatarView, isOwner ? collaborationModel.getOwnerAvatar() : collaborationModel.getRecipientAvatar(), 2130837968);

        // The button is shown only on non-owner rows that the current account may delete.
        // canDelete is checked again before the popup listener is attached.
        Views.setVisible(contextView, !isOwner && canDelete(collaborationModel.getRecipientId()));

        if (canDelete(collaborationModel.getRecipientId())) {
            contextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contextView.showPopup(CollaboratorViewHolder.this, v);
                }
            });
        }

        companyView.setText(collaborationModel.getCompanyName());
        Views.setVisible(companyView, !isOwner && !TextUtils.isEmpty(collaborationModel.getCompanyName()));
    }

    /**
     * Deletion is allowed when the current account owns the item, or when this row is the current
     * account's own share. For example, account 5, owner 7 and recipient 5 gives true.
     */
    private boolean canDelete(long itemAccountId) {
        return getAdapterListener().getItemAccountId() == getAdapterListener().getItemOwnerId() ||
                getAdapterListener().getItemAccountId() == itemAccountId;
    }

    /**
     * Status -1 maps to level 3, 1 to level 1 and 0 to level 0. Any other value keeps the default
     * level 0.
     */
    private void setStatus(int status) {
        int level = 0;

        switch (status) {
            case -1:
                level = 3;
                break;
            case 1:
                level = 1;
                break;
            case 0:
                level = 0;
                break;
        }

        permissionView.setImageLevel(level);
    }

    /**
     * Only permissions 1 and 3 change the drawable. Any other value leaves the image the view
     * already shows.
     */
    private void setPermission(int permission) {

        switch (permission) {
            case 1:
                permissionView.setImageResource(2130837936);
                break;
            case 3:
                permissionView.setImageResource(2130837937);
                break;
        }

    }

    @Override
    public void prepareMenu(Menu menu) {


    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Only this one menu id triggers a removal, and every click is reported as handled.
        switch (item.getItemId()) {
            case 2131820996:
                if (getViewListener() != null)
                    getViewListener().onRemoveCollaborator(getModel().getCollaborationModel());
                break;
        }

        return true;
    }

    private View.OnClickListener makeCommentClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentView.showComment(getModel().getCollaborationModel().getComment());
            }
        };
    }
}
