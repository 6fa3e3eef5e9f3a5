/*
 * Gives AdapterListener implementations a base to extend, where each callback and setter does
 * nothing and each query returns a neutral default: false, 0, null or an immutable empty list. The
 * item account id is the exception: it returns the current profile id. Subclasses override only
 * the members they need, and must still supply any AdapterListener methods not defined here, such
 * as getActivity.
 */
package com.symezo.android.ui.adapters.share;

import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.ProfileViewModel;
import com.symezo.android.ui.views.RecipientsView;

import java.util.Collections;
import java.util.List;

public abstract class SimpleShareAdapterListener implements AdapterListener {

    @Override
    public void onRecipientsViewEmpty(boolean isEmpty) {
    }

    @Override
    public void onCreateRecipientsView(RecipientsView view) {
    }

    @Override
    public void onSelectRecipient(InviteModel model) {
    }

    @Override
    public void onNewRecipients(List<InviteModel> recipients) {
    }

    @Override
    public void updateSearchContacts(boolean search) {
    }

    @Override
    public boolean isSearchContacts() {
        return false;
    }

    @Override
    public boolean isCollaboratorsExpanded() {
        return false;
    }

    @Override
    public boolean isCanShare() {
        return false;
    }

    @Override
    public boolean isShareToCompanyEnabled() {
        return false;
    }

    /**
     * Collections.emptyList is immutable, so callers must not try to add to the lists returned
     * here or by getRecipients and getCollaborators.
     */
    @Override
    public List<InviteModel> getInitialRecipients() {
        return Collections.emptyList();
    }

    @Override
    public List<InviteModel> getRecipients() {
        return Collections.emptyList();
    }

    @Override
    public int getPermission() {
        return 0;
    }

    /**
     * Reads the current profile id from the ProfileListsModel singleton on each call instead of
     * returning a stored value.
     */
    @Override
    public long getItemAccountId() {
        return ProfileListsModel.getInstance().getProfileId();
    }

    @Override
    public long getItemOwnerId() {
        return 0;
    }

    @Override
    public ProfileViewModel getOwner() {
        return null;
    }

    @Override
    public List<CollaborationModel> getCollaborators() {
        return Collections.emptyList();
    }

    @Override
    public void setPermission(Integer permission) {
    }

    @Override
    public void setCollaborationsExpanded(boolean isExpanded) {
    }
}
