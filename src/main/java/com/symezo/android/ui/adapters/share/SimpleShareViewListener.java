/*
 * Gives ViewListener implementations a base where every callback does nothing, so subclasses
 * override only the events they handle.
 */
package com.symezo.android.ui.adapters.share;

import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.InviteModel;

import java.util.List;

import retrofit.client.Response;

import rx.Observable;

public abstract class SimpleShareViewListener implements ViewListener {

    @Override
    public void onSelectAddresses(List<InviteModel> models) {
    }

    @Override
    public void onSelectPermission(int permission) {
    }

    @Override
    public void onSelectExpiresAt(long date) {

    }

    @Override
    public void onAddComment(String comment) {
    }

    @Override
    public void onRemoveCollaborator(CollaborationModel model) {
    }

    @Override
    public void onOpenContacts() {
    }

    @Override
    public void onShare(int what) {
    }

    @Override
    public void onClickLink(String text) {
    }

    @Override
    public void onSendInvite() {
    }

    /**
     * Returns null rather than an Observable, so a subclass that sends links must override this.
     */
    @Override
    public Observable<Response> onSendLink() {
        return null;
    }

    @Override
    public void onAccessViewClick() {

    }
}
