/*
 * Turns share-screen state into a flat list of row view models for a RecyclerView, with one model
 * per row in display order. Setters and AdapterListener callbacks change fields, then
 * notifyModelsChanged rebuilds the list through buildModels and refreshes every row.
 * getItemViewType reads each model's type, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder passes the model to that holder. The adapter hands itself to every
 * model as the AdapterListener, so rows read recipients, permission, collaborators and flags back
 * through the getters here. A RecipientsView registered through onCreateRecipientsView receives
 * contact selections and clears.
 */
package com.symezo.android.ui.adapters.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.adapters.share.holder.AddressViewHolder;
import com.symezo.android.ui.adapters.share.holder.BaseViewHolder;
import com.symezo.android.ui.adapters.share.holder.CollaboratorViewHolder;
import com.symezo.android.ui.adapters.share.holder.CollaboratorsHeaderViewHolder;
import com.symezo.android.ui.adapters.share.holder.CommentViewHolder;
import com.symezo.android.ui.adapters.share.holder.ExpiresAtViewHolder;
import com.symezo.android.ui.adapters.share.holder.GroupViewHolder;
import com.symezo.android.ui.adapters.share.holder.HeaderViewHolder;
import com.symezo.android.ui.adapters.share.holder.OwnerViewHolder;
import com.symezo.android.ui.adapters.share.holder.PermissionViewHolder;
import com.symezo.android.ui.adapters.share.holder.RecipientsViewHolder;
import com.symezo.android.ui.adapters.share.holder.SectionHeaderViewHolder;
import com.symezo.android.ui.adapters.share.model.AddressViewModel;
import com.symezo.android.ui.adapters.share.model.BaseViewModel;
import com.symezo.android.ui.adapters.share.model.CollaboratorViewModel;
import com.symezo.android.ui.adapters.share.model.CollaboratorsHeaderViewModel;
import com.symezo.android.ui.adapters.share.model.CommentViewModel;
import com.symezo.android.ui.adapters.share.model.ExpiresAtViewModel;
import com.symezo.android.ui.adapters.share.model.GroupViewModel;
import com.symezo.android.ui.adapters.share.model.HeaderViewModel;
import com.symezo.android.ui.adapters.share.model.OwnerViewModel;
import com.symezo.android.ui.adapters.share.model.PermissionViewModel;
import com.symezo.android.ui.adapters.share.model.RecipientsViewModel;
import com.symezo.android.ui.adapters.share.model.SectionHeaderViewModel;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ProfileViewModel;
import com.symezo.android.ui.views.RecipientsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<BaseViewHolder<BaseViewModel>> implements AdapterListener {

    /**
     * Puts groups first, ordered by display name ignoring case, then companies, then everyone
     * else, and returns 0 for ties inside the last two ranks. For example, groups "beta" and
     * "Alpha" give a positive result, so Alpha sorts first. A group against a company gives -1,
     * and a company against a plain contact gives -1. Two plain contacts give 0, and because
     * Collections.sort is stable they keep their incoming order.
     */
    public static final Comparator<InviteModel> INVITE_MODEL_COMPARATOR = new Comparator<InviteModel>() {

        @Override
        public int compare(InviteModel one, InviteModel another) {
            int compare = -1;

            // 1. Groups, sorted by display name
            if (one.isGroup && !another.isGroup) {
                compare = -1;
            } else if (!one.isGroup && another.isGroup) {
                compare = 1;
            } else if (one.isGroup) {
                compare = one.getDisplayName().compareToIgnoreCase(another.getDisplayName());

                // 2. Companies, then 3. the rest
            } else if (one.isCompany && !another.isCompany) {
                compare = -1;
            } else if (!one.isCompany && another.isCompany) {
                compare = 1;
            } else {
                compare = 0;
            }
            return compare;
        }
    };

    private Context mContext;
    private ViewListener mListener;

    /**
     * Holds the rows in adapter order, so an index here is the RecyclerView position. buildModels
     * clears and refills it on every rebuild.
     */
    private List<BaseViewModel> mModels = new ArrayList<>();
    private RecipientsView mRecipientsView;

    /**
     * Holds the latest list from onNewRecipients. In search mode buildModels sorts it in place,
     * which also reorders what getRecipients returns.
     */
    private List<InviteModel> mRecipients = new ArrayList<>();
    /**
     * Shown as address rows when the recipients view is empty and search mode is off.
     */
    private List<InviteModel> mInitialRecipients = new ArrayList<>();

    private long mItemOwnerId;
    private ProfileViewModel mOwner;

    private List<CollaborationModel> mCollaborators = new ArrayList<>();
    /**
     * Starts at 1. setPermission rebuilds the rows only when the value actually changes.
     */
    private int mPermission = 1;
    /**
     * Starts expanded, so collaborator rows are listed as soon as any are set.
     */
    private boolean mCollaboratorsExpanded = true;
    private boolean mSearchContacts = false;

    private boolean mShareToCompanyEnabled = true;

    private boolean mCanShare;
    private long mItemAccountId;
    /**
     * Starts true and is updated by onRecipientsViewEmpty. Together with mSearchContacts it picks
     * between the sectioned search list and the share form.
     */
    private boolean mIsRecipientsViewEmpty = true;

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen here. The first build runs while mListener is still null, so rows get the listener
     * only after setViewListener rebuilds them.
     */
    public ShareAdapter(BaseActivity activity, long itemOwnerId, List<InviteModel> initialRecipients) {
        mContext = activity;
        mItemOwnerId = itemOwnerId;
        mInitialRecipients.addAll(initialRecipients);

        buildModels();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Each view type maps to one layout and holder, so a model type that is added needs a
        // matching case here. Both owner and collaborator rows inflate profile_item.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_recipients_item, parent, false);
                holder = new RecipientsViewHolder(view);
                break;
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_address_item, parent, false);
                holder = new AddressViewHolder(view);
                break;
            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_comment_item, parent, false);
                holder = new CommentViewHolder(view);
                break;
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_permission_item, parent, false);
                holder = new PermissionViewHolder(view);
                break;
            }
            case 5: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_expires_at_item, parent, false);
                holder = new ExpiresAtViewHolder(view);
                break;
            }
            case 6: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item, parent, false);
                holder = new OwnerViewHolder(view);
                break;
            }
            case 7: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_collaborators_header_item, parent, false);
                holder = new CollaboratorsHeaderViewHolder(view);
                break;
            }
            case 8: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item, parent, false);
                holder = new CollaboratorViewHolder(view);
                break;
            }
            case 9: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_header_view, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            }
            case 10: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_section_header_item, parent, false);
                holder = new SectionHeaderViewHolder(view);
                break;
            }
            case 11: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
                holder = new GroupViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        BaseViewModel model = mModels.get(position);
        holder.bind(model);
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type comes from its model, and onCreateViewHolder uses it to pick the holder
        // that onBindViewHolder later binds.
        BaseViewModel model = mModels.get(position);
        return model.getType();
    }

    @Override
    public void onRecipientsViewEmpty(boolean isEmpty) {
        mIsRecipientsViewEmpty = isEmpty;
        notifyModelsChanged();
    }

    @Override
    public void onCreateRecipientsView(RecipientsView view) {
        mRecipientsView = view;
    }

    @Override
    public void onSelectRecipient(InviteModel model) {
        // Does nothing until the recipients view has been registered through
        // onCreateRecipientsView.
        if (mRecipientsView != null) {
            mRecipientsView.onSelectModel(Collections.singletonList(model));
        }
    }

    @Override
    public void onNewRecipients(List<InviteModel> recipients) {
        // Replaces the contents but keeps the same list object, so a reference obtained from
        // getRecipients sees the new entries.
        mRecipients.clear();
        mRecipients.addAll(recipients);
        notifyModelsChanged();
    }

    @Override
    public boolean isShareToCompanyEnabled() {
        return mShareToCompanyEnabled;
    }

    @Override
    public boolean isCanShare() {
        return mCanShare;
    }

    @Override
    public boolean isSearchContacts() {
        return mSearchContacts;
    }

    @Override
    public boolean isCollaboratorsExpanded() {
        return mCollaboratorsExpanded;
    }

    @Override
    public BaseActivity getActivity() {
        // The cast holds because the constructor only accepts a BaseActivity.
        return (BaseActivity) mContext;
    }

    @Override
    public List<InviteModel> getInitialRecipients() {
        return mInitialRecipients;
    }

    @Override
    public List<InviteModel> getRecipients() {
        return mRecipients;
    }

    @Override
    public int getPermission() {
        return mPermission;
    }

    @Override
    public long getItemAccountId() {
        return mItemAccountId;
    }

    @Override
    public long getItemOwnerId() {
        return mItemOwnerId;
    }

    @Override
    public ProfileViewModel getOwner() {
        return mOwner;
    }

    @Override
    public List<CollaborationModel> getCollaborators() {
        return mCollaborators;
    }

    @Override
    public void setPermission(Integer permission) {
        // The Integer is unboxed for this comparison, and the rows are rebuilt only on a real
        // change.
        if (mPermission != permission) {
            mPermission = permission;
            notifyModelsChanged();
        }
    }

    @Override
    public void setCollaborationsExpanded(boolean isExpanded) {
        if (mCollaboratorsExpanded != isExpanded) {
            mCollaboratorsExpanded = isExpanded;
            notifyModelsChanged();
        }
    }

    @Override
    public void updateSearchContacts(boolean searchContacts) {
        if (mSearchContacts != searchContacts) {
            mSearchContacts = searchContacts;
            notifyModelsChanged();
        }
    }

    /**
     * Rebuilds the rows because each model captures mListener when it is created, and models built
     * earlier still hold the old listener.
     */
    public void setViewListener(ViewListener listener) {
        mListener = listener;
        notifyModelsChanged();
    }

    /**
     * Forwards the chosen contacts to the recipients view, and does nothing while none is
     * registered. The same applies to onClearContacts below.
     */
    public void onChooseContacts(List<InviteModel> contacts) {
        if (mRecipientsView != null) {
            mRecipientsView.onSelectModel(contacts);
        }
    }

    public void onClearContacts() {
        if (mRecipientsView != null) {
            mRecipientsView.onClearContacts();
        }
    }

    public void setShareToCompanyEnabled(boolean enabled) {
        if (mShareToCompanyEnabled != enabled) {
            mShareToCompanyEnabled = enabled;
            notifyModelsChanged();
        }
    }

    public void setCanShare(boolean canShare) {
        if (mCanShare != canShare) {
            mCanShare = canShare;
            notifyModelsChanged();
        }
    }

    public void setOwner(ProfileViewModel ownerProfile) {
        mOwner = ownerProfile;
        notifyModelsChanged();
    }

    public void setCollaborators(List<CollaborationModel> collaborators) {
        // Skips the rebuild when the incoming list equals the stored one. Otherwise it keeps only
        // entries whose group id is 0 or less.
        if (!mCollaborators.equals(collaborators)) {
            mCollaborators.clear();
            for (CollaborationModel model : collaborators) {
                if (model.getGroupId() <= 0) {
                    mCollaborators.add(model);
                }
            }
            notifyModelsChanged();
        }
    }

    public void setItemAccountId(long itemAccountId) {
        if (mItemAccountId != itemAccountId) {
            mItemAccountId = itemAccountId;
            notifyModelsChanged();
        }
    }

    private boolean isOwnerVisible() {
        return false;
    }

    /**
     * Rebuilds the whole model list and rebinds every visible row. There are no per-item change
     * notifications.
     */
    private void notifyModelsChanged() {
        buildModels();
        notifyDataSetChanged();
    }

    private void buildModels() {
        mModels.clear();
        // The recipients row is always at position 0 in both branches.
        mModels.add(new RecipientsViewModel(mListener, this));

        // Search mode applies only while the recipients view is empty. If anything is entered
        // there, the share form is shown instead.
        if (mSearchContacts && mIsRecipientsViewEmpty) {

            // Sorting first makes each kind contiguous, so each section header is added at most
            // once, before the first entry of its kind. For example, [plain P, group G, company C]
            // sorts to [G, C, P] and gives the rows: recipients, contacts header, group G,
            // companies header, address C, recent header, address P.
            Collections.sort(mRecipients, INVITE_MODEL_COMPARATOR);
            boolean groupSection = false;
            boolean companySection = false;
            boolean recentSection = false;

            for (InviteModel inviteModel : mRecipients) {
                if (inviteModel.isGroup) {
                    if (!groupSection) {
                        mModels.add(new SectionHeaderViewModel(AppManager.getString(R.string.share_section_contacts)));
                        groupSection = true;
                    }
                    mModels.add(new GroupViewModel(mListener, this, inviteModel));
                } else if (inviteModel.isCompany) {
                    if (!companySection) {
                        mModels.add(new SectionHeaderViewModel(AppManager.getString(R.string.share_section_companies)));
                        companySection = true;
                    }
                    mModels.add(new AddressViewModel(mListener, this, inviteModel));
                } else {
                    if (!recentSection) {
                        mModels.add(new SectionHeaderViewModel(AppManager.getString(R.string.share_section_recent)));
                        recentSection = true;
                    }
                    mModels.add(new AddressViewModel(mListener, this, inviteModel));
                }
            }
        } else {

            // With the recipients view empty this lists the initial recipients. Otherwise it lists
            // the current selection.
            List<InviteModel> recipients = mIsRecipientsViewEmpty ? mInitialRecipients : mRecipients;
            // The header is added only when at least one address row follows it.
            if (!recipients.isEmpty()) {
                mModels.add(new HeaderViewModel(mListener, this));
            }
            for (InviteModel inviteModel : recipients) {
                mModels.add(new AddressViewModel(mListener, this, inviteModel));
            }
            // The comment, permission and expiry rows are always present in this branch, whatever
            // the recipients are.
            mModels.add(new CommentViewModel(mListener, this));

            mModels.add(new HeaderViewModel(mListener, this));
            mModels.add(new PermissionViewModel(mListener, this));
            mModels.add(new ExpiresAtViewModel(mListener, this));

            if (isOwnerVisible()) {
                mModels.add(new HeaderViewModel(mListener, this));
                mModels.add(new OwnerViewModel(mListener, this, mOwner));
            }

            // The collaborators header and its separator appear only when the filtered list has
            // entries.
            if (!mCollaborators.isEmpty()) {
                mModels.add(new HeaderViewModel(mListener, this));
                mModels.add(new CollaboratorsHeaderViewModel(mListener, this));
            }
            // Each collaborator row gets its index in mCollaborators. Collapsing removes all of
            // these rows, while the header above stays.
            if (mCollaboratorsExpanded) {
                for (int i = 0; i < mCollaborators.size(); i++) {
                    mModels.add(new CollaboratorViewModel(mListener, this, mCollaborators.get(i), i));
                }
            }
        }
    }

}
