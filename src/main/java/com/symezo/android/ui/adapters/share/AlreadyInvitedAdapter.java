/*
 * Shows collaborators as a header row followed, while expanded, by one row per collaboration. Any
 * change of listener, collaborator list or expansion rebuilds mModels from scratch and then calls
 * notifyDataSetChanged. Each view model receives this adapter as its AdapterListener, which gives
 * it the expansion flag, the collaborators and the ids, and lets it call
 * setCollaborationsExpanded. The other listener members are empty or return null, false, zero or
 * empty lists.
 */
package com.symezo.android.ui.adapters.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.share.holder.BaseViewHolder;
import com.symezo.android.ui.adapters.share.holder.CollaboratorViewHolder;
import com.symezo.android.ui.adapters.share.holder.CollaboratorsHeaderViewHolder;
import com.symezo.android.ui.adapters.share.model.BaseViewModel;
import com.symezo.android.ui.adapters.share.model.CollaboratorViewModel;
import com.symezo.android.ui.adapters.share.model.CollaboratorsHeaderViewModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.models.ProfileViewModel;
import com.symezo.android.ui.views.RecipientsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlreadyInvitedAdapter extends RecyclerView.Adapter<BaseViewHolder<BaseViewModel>> implements AdapterListener {

    /**
     * Flat list of rows built by buildModels. Index i is adapter position i, and that model's
     * getType() selects the holder.
     */
    private List<BaseViewModel> mModels = new ArrayList<>();
    /**
     * Null until setViewListener is called, so rows built earlier by setCollaborators receive a
     * null listener.
     */
    private ViewListener mListener;
    /**
     * The adapter's own copy of the collaborators. setCollaborators replaces its contents rather
     * than the reference, so getCollaborators returns the same list object across updates.
     */
    private List<CollaborationModel> mCollaborators = new ArrayList<>();
    /**
     * Starts expanded, so the first build lists every collaborator.
     */
    private boolean mCollaboratorsExpanded = true;
    private long mItemOwnerId;

    public AlreadyInvitedAdapter(long ownerId) {
        mItemOwnerId = ownerId;
    }

    /**
     * buildModels only adds header and collaborator models, so only types 7 and 8 are expected
     * here. The default branch returns null.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        switch (viewType) {
            // collaborators header
            case 7: {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_invite_collaborators_header, viewGroup, false);
                return new CollaboratorsHeaderViewHolder(itemView);
            }
            // single collaborator
            case 8: {
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_invite_already_invited, viewGroup, false);
                return new CollaboratorViewHolder(itemView);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        // The holder receives the model at the same index that getItemViewType read, so the model
        // always matches the holder type.
        baseViewHolder.bind(mModels.get(i));
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mModels.get(position).getType();
    }

    /**
     * Setting the listener rebuilds every row so that each new view model holds it. Existing
     * models are not updated in place.
     */
    public void setViewListener(ViewListener listener) {
        mListener = listener;
        notifyModelsChanged();
    }

    public void setCollaborators(List<CollaborationModel> collaborators) {
        // List.equals compares element by element, so an equal list causes no rebuild. Otherwise
        // the contents are copied, leaving the caller's list untouched. A null argument passes
        // this check and then throws in addAll.
        if (!mCollaborators.equals(collaborators)) {
            mCollaborators.clear();
            mCollaborators.addAll(collaborators);
            notifyModelsChanged();
        }
    }

    private void notifyModelsChanged() {
        buildModels();
        notifyDataSetChanged();
    }

    /**
     * Example: three collaborators while expanded give four rows, the header plus collaborators 0,
     * 1 and 2. Collapsed, only the header remains. The header is present even when there are no
     * collaborators.
     */
    private void buildModels() {
        mModels.clear();
        mModels.add(new CollaboratorsHeaderViewModel(mListener, this));
        if (mCollaboratorsExpanded) {
            for (int i = 0; i < mCollaborators.size(); i++) {
                // Each collaborator model gets its index in mCollaborators, which equals its
                // adapter position minus one because the header takes position 0.
                mModels.add(new CollaboratorViewModel(mListener, this, mCollaborators.get(i), i));
            }
        }
    }

    /**
     * The recipient callbacks here have empty bodies and leave the adapter's state unchanged.
     */
    @Override
    public void onRecipientsViewEmpty(boolean isEmptyViewVisible) {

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

    /**
     * Sharing, company sharing and contact search are all reported as disabled.
     */
    @Override
    public boolean isShareToCompanyEnabled() {
        return false;
    }

    @Override
    public boolean isCanShare() {
        return false;
    }

    @Override
    public boolean isSearchContacts() {
        return false;
    }

    @Override
    public boolean isCollaboratorsExpanded() {
        return mCollaboratorsExpanded;
    }

    /**
     * No activity, owner or permission is kept, so callers get null, null and 0 respectively.
     */
    @Override
    public BaseActivity getActivity() {
        return null;
    }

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

    @Override
    public long getItemAccountId() {
        // Read from the ProfileListsModel singleton at each call rather than stored at
        // construction.
        return ProfileListsModel.getInstance().getProfileId();
    }

    @Override
    public long getItemOwnerId() {
        return mItemOwnerId;
    }

    @Override
    public ProfileViewModel getOwner() {
        return null;
    }

    @Override
    public List<CollaborationModel> getCollaborators() {
        return mCollaborators;
    }

    @Override
    public void updateSearchContacts(boolean value) {

    }

    @Override
    public void setCollaborationsExpanded(boolean expanded) {
        // Only a real change rebuilds the rows. Collapsing drops the collaborator rows, and
        // expanding re-adds them from mCollaborators.
        if (mCollaboratorsExpanded != expanded) {
            mCollaboratorsExpanded = expanded;
            notifyModelsChanged();
        }
    }

    @Override
    public void setPermission(Integer permission) {

    }



}
