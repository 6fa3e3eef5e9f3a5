/*
 * Feeds a RecyclerView with a fixed share row at position 0, a header row at position 1, and one
 * collaborator row per model from position 2 on. getItemViewType picks the row kind from the
 * adapter position, onCreateViewHolder builds the matching holder, and onBindViewHolder maps the
 * position back into mModels through getTypedPosition. The share link and send-progress flag held
 * by the adapter are read by the share row when it binds. The listener set through setViewListener
 * goes to the share view and to every collaborator row's remove button.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.App;
import com.symezo.android.R;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.views.RoundView;
import com.symezo.android.ui.views.SendShareView;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Objects;
import com.symezo.android.utils.Views;

public class CollaboratorsAdapter extends DecoratedRecyclerAdapter<CollaborationModel, RecyclerView.ViewHolder> {

    public static final String TAG = CollaboratorsAdapter.class.getSimpleName();

    private static final int TYPE_SHARE = 0x0;
    private static final int TYPE_HEADER = 0x1;
    private static final int TYPE_COLLABORATOR = 0x2;

    /**
     * Must be set before a remove button is tapped, because the remove click handler calls it
     * directly.
     */
    private ViewListener mViewListener;
    private long mItemOwnerId;
    /**
     * Read by ShareHolder.bind together with mSendProgress, which chooses whether the send
     * progress is shown or hidden.
     */
    private String mShareLink;
    private boolean mSendProgress;

    public CollaboratorsAdapter(final Context context, final long itemOwnerId) {
        super(context);
        mItemOwnerId = itemOwnerId;
    }

    public void setViewListener(final ViewListener viewListener) {
        this.mViewListener = viewListener;
    }

    @Override
    protected CollaborationModel newAdapterModel() {
        return new CollaborationModel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Stays null for any viewType other than the three constants above.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_SHARE:
                holder = new ShareHolder(new SendShareView(mContext));
                break;
            case TYPE_HEADER:
                holder = new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_collaborator_header, parent, false));
                break;
            case TYPE_COLLABORATOR:
                holder = new CollaboratorHolder(LayoutInflater.from(mContext).inflate(R.layout.item_collaborator_share, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        switch (getItemViewType(position)) {
            case TYPE_SHARE:
                ((ShareHolder) holder).bind();
                break;
            case TYPE_HEADER:
                ((HeaderHolder) holder).bind();
                break;
            case TYPE_COLLABORATOR:
                // Collaborator positions start at 2, so for example adapter position 4 binds
                // mModels.get(2).
                final CollaborationModel item = mModels.get(getTypedPosition(position));
                ((CollaboratorHolder) holder).bind(item);
                break;
        }
    }

    @Override
    public int getItemViewType(final int position) {
        int result;
        // With three models, position 0 is the share row, 1 the header, 2 to 4 collaborators, and
        // 5 or more throws.
        if (position == 0) {
            result = TYPE_SHARE;
        } else if (position - 1 == 0) {
            result = TYPE_HEADER;
        } else {
            if (position - 1 - 1 < mModels.size()) {
                result = TYPE_COLLABORATOR;
            } else {
                throw new IllegalArgumentException("Can't define position type");
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // Two fixed rows precede the models, so an empty list still yields the share row and the
        // header.
        return mModels.size() + 2;
    }

    /**
     * Converts an adapter position to an index within its row kind: 0 stays 0, 1 becomes 0, and
     * collaborator positions drop by two, so 3 becomes 1. Positions past the last model throw, as
     * in getItemViewType.
     */
    public int getTypedPosition(final int position) {
        int typedPosition = position;
        if (typedPosition != 0) {
            if (typedPosition - 1 == 0) {
                typedPosition = typedPosition - 1;
            } else {
                if (typedPosition - 1 - 1 < mModels.size()) {
                    typedPosition = typedPosition - 2;
                } else {
                    throw new IllegalArgumentException("Can't define position type");
                }
            }
        }
        return typedPosition;
    }

    public class ShareHolder extends RecyclerView.ViewHolder {

        private SendShareView sendShareView;

        public ShareHolder(final View itemView) {
            super(itemView);
            // The cast relies on onCreateViewHolder passing a SendShareView directly as the row
            // view.
            sendShareView = (SendShareView) itemView;
        }

        public void bind() {
            // The current link, listener and progress state are reapplied on every bind, so a
            // recycled holder does not keep earlier state.
            sendShareView.setLink(mShareLink);
            sendShareView.setViewListener(mViewListener);
            if (mSendProgress) {
                sendShareView.showSendProgress();
            } else {
                sendShareView.hideSendProgress();
            }
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        public ViewGroup layoutHeader;
        public TextView accessView;

        public HeaderHolder(final View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void bind() {
            // The model count is passed both to pick the plural form and as the formatted number,
            // and the header layout is hidden when there are no collaborators.
            accessView.setText(App.getRes().getQuantityString(R.plurals.users, mModels.size(), mModels.size()));
            Views.setVisible(layoutHeader, !mModels.isEmpty());
        }
    }

    public class CollaboratorHolder extends RecyclerView.ViewHolder {

        public RoundView avatarView;

        public TextView nameView;

        public TextView expiresAtView;

        public View removeView;

        public ImageView shareStatusView;

        public View commentView;

        public ImageView permissionView;

        /**
         * Holds the model from the latest bind, so the remove click reports the model currently
         * shown in this row.
         */
        private CollaborationModel mModel;

        public CollaboratorHolder(final View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void bind(final CollaborationModel model) {
            mModel = model;
            nameView.setText(model.getDisplayName());
            shareStatusView.setImageLevel(model.getCollaborateStatus());
            // The expiry text is set to the never-expires string on every bind, whatever the model
            // holds.
            expiresAtView.setText(R.string.share_icon_expires_never);
            Images.displayAvatar(avatarView, model.getRecipientAvatar());
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewListener.onRemoveCollaborator(mModel);
                }
            });
            // The remove button is hidden on the row whose recipient email equals the profile
            // email from ProfileListsModel, and shown on every other row.
            Views.setVisible(removeView, !Objects.equals(model.getRecipientEmail(), ProfileListsModel.getInstance().getProfileEmail()));
        }
    }

    /**
     * Extends the share view's listener, so one object handles both the share actions and
     * collaborator removal.
     */
    public interface ViewListener extends SendShareView.ViewListener {

        void onRemoveCollaborator(final CollaborationModel model);
    }
}
