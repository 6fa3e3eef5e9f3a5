/*
 * Declares the callbacks that share rows raise for address, permission, expiry, comment,
 * collaborator removal and opening contacts, added on top of SendShareView.ViewListener.
 */
package com.symezo.android.ui.adapters.share;

import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.views.SendShareView;

import java.util.List;

public interface ViewListener extends SendShareView.ViewListener {

    void onSelectAddresses(List<InviteModel> models);

    void onSelectPermission(int permission);

    void onSelectExpiresAt(long date);

    void onAddComment(String s);

    void onRemoveCollaborator(CollaborationModel model);

    void onOpenContacts();
}
