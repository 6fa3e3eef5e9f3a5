/*
 * Contract between the share adapters and the view models they create. The getters expose the
 * activity, initial and current recipients, collaborators, permission, owner and account ids, and
 * several feature flags. The callbacks report recipient-view events and set search,
 * collaborator-expansion and permission state. AlreadyInvitedAdapter implements it with fixed
 * defaults for everything except collaborators, expansion, owner id and account id.
 */
package com.symezo.android.ui.adapters.share;

import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ProfileViewModel;
import com.symezo.android.ui.views.RecipientsView;

import java.util.List;

public interface AdapterListener {

    BaseActivity getActivity();

    List<InviteModel> getInitialRecipients();

    List<InviteModel> getRecipients();

    List<CollaborationModel> getCollaborators();

    int getPermission();

    boolean isCanShare();

    boolean isShareToCompanyEnabled();

    boolean isSearchContacts();

    boolean isCollaboratorsExpanded();

    long getItemOwnerId();

    ProfileViewModel getOwner();

    long getItemAccountId();

    void onRecipientsViewEmpty(boolean empty);

    void onCreateRecipientsView(RecipientsView view);

    void onNewRecipients(List<InviteModel> recipients);

    void onSelectRecipient(InviteModel model);

    void updateSearchContacts(boolean value);

    void setCollaborationsExpanded(boolean expanded);

    void setPermission(Integer permission);
}
