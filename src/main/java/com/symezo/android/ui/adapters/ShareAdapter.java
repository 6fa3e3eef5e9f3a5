/*
 * Drives the share screen's list with one RecyclerView adapter that shows either the share form or
 * a list of suggested addresses, depending on mSearchContacts. getItemCount, getItemViewType and
 * getTypedPosition walk the same fixed row order, so any change to that order must be made in all
 * three together. The inner ViewHolder classes read and write adapter fields such as mCanShare,
 * mPermission, mCalendar and mRecipients, and they report user choices to the ViewListener.
 * Switching modes, editing recipients or toggling the collaborator list calls
 * notifyDataSetChanged, so every row is rebound and each holder re-reads that shared state in
 * bind.
 */
package com.symezo.android.ui.adapters;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.dialogs.ShareExpiresAtDialog;
import com.symezo.android.ui.dialogs.SharePermissionDialog;
import com.symezo.android.ui.models.CollaborationModel;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.models.ProfileViewModel;
import com.symezo.android.ui.views.CommentView;
import com.symezo.android.ui.views.ContextMenuView;
import com.symezo.android.ui.views.PopupMenuView;
import com.symezo.android.ui.views.RecipientsView;
import com.symezo.android.ui.views.RoundView;
import com.symezo.android.ui.views.SendShareView;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.KeyboardUtil;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

import rx.Observer;

public class ShareAdapter extends DecoratedRecyclerAdapter<CollaborationModel, RecyclerView.ViewHolder>
{
    public static final String TAG = ShareAdapter.class.getSimpleName();

    /**
     * Receives what the user picks in the form: addresses, permission, expiry time, comment text,
     * a collaborator to remove, and a request to open contacts.
     */
    public interface ViewListener extends SendShareView.ViewListener{
        /**
         * Gets the addresses currently chosen in the recipients input, not the list of
         * suggestions.
         */
        void onSelectAddresses(final List<InviteModel> addresses);

        void onSelectPermission(final int permission);

        /**
         * Gets a time in milliseconds, or the dialog's non-positive value when the expiry is
         * cleared.
         */
        void onSelectExpiresAt(final long date);

        void onAddComment(final String comment);

        void onRemoveCollaborator(CollaborationModel model);

        void onOpenContacts();
    }

    //view types
    private static final int TYPE_RECIPIENTS   = 0;
    /**
     * These are the row type ids, and no type uses 2. TYPE_RECIPIENTS is 0, the same value
     * getHeaderId uses for no header, so the recipients row never gets a sticky header.
     */
    private static final int TYPE_RECIPIENT    = 1;
    private static final int TYPE_COMMENT      = 3;
    private static final int TYPE_PERMISSION   = 4;
    private static final int TYPE_EXPIRES_AT   = 5;
    private static final int TYPE_OWNER        = 6;
    private static final int TYPE_COLLABORATOR_HEADER = 7;
    private static final int TYPE_COLLABORATOR = 8;
    /**
     * Starts false. While it is false, getItemCount adds no collaborator rows, and only the header
     * row stands for them.
     */
    private boolean mCollaboratorsExpanded;

    /**
     * While true, the list shows the recipients row followed by one row per suggested address
     * instead of the form.
     */
    private boolean mSearchContacts;

    /**
     * Bound into the owner row. It also decides whether the collaborator header draws a top
     * divider.
     */
    private ProfileViewModel mOwner;
    /**
     * Suggestions shown as address rows in search mode. The recipients listener replaces them, and
     * they are emptied when input completes.
     */
    private List<InviteModel> mRecipients = new ArrayList<>();

    /**
     * Kept at adapter level so the chosen permission survives rebinding. The default 0 matches no
     * case in PermissionHolder.setPermission, so that row keeps the icon and label it already
     * shows.
     */
    private int mPermission;

    /**
     * Rebinds every row, because both the row count and the row types depend on this flag.
     */
    public void updateSearchContacts(boolean enabled) {
        mSearchContacts = enabled;
        notifyDataSetChanged();
    }

    /**
     * Compared in CollaboratorHolder.canDelete. When the two ids are equal, every collaborator row
     * offers removal; otherwise only the row whose recipient id equals mItemAccountId does.
     */
    private long mItemAccountId;
    private long mItemOwnerId;

    /**
     * The input of the single recipients row, stored when that holder is built so address rows can
     * push a tapped suggestion into it. It is null until then.
     */
    private RecipientsView mRecipientsView;
    /**
     * The chosen expiry. It stays null until the expiry row is first tapped, and 0 milliseconds
     * means no expiry.
     */
    private Calendar mCalendar;

    /**
     * Supplies a new, empty CollaborationModel to the base adapter.
     */
    @Override
    protected CollaborationModel newAdapterModel()
    {
        return new CollaborationModel();
    }

    @Override
    public int getHeaderId(int position) {

        // id заголовка совпадает с типом строки, 0 - без заголовка
        int headerId = 0;

                switch (getItemViewType(position)){

                    case TYPE_RECIPIENT:
                        headerId = TYPE_RECIPIENT;
                        break;
                    case TYPE_PERMISSION:
                        headerId = TYPE_PERMISSION;
                        break;
                    case TYPE_OWNER:
                        headerId = TYPE_OWNER;
                        break;
                    case TYPE_COLLABORATOR_HEADER:
                        headerId = TYPE_COLLABORATOR_HEADER;
                        break;

                }

        return headerId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {

        // Every header uses this one layout. The anonymous subclass is needed because
        // RecyclerView.ViewHolder is abstract. Headers carry no data, so both header bind methods
        // are empty.
        final View view = LayoutInflater.from(parent.getContext()).inflate(2130968735, parent, false);
        RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view){};
        viewHolder.itemView.setBackgroundResource(2131689472);

        return viewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates one layout per row type, and owner and collaborator rows share a layout.
        // getItemViewType returns only the types listed here or throws, so holder is never left
        // null for a type it produced.
        RecyclerView.ViewHolder holder = null;
        switch (viewType)
        {
            case TYPE_RECIPIENTS:
            {
                holder = new RecipientsHolder(LayoutInflater.from(parent.getContext()).inflate(2130968705, parent, false));
                break;
            }
            case TYPE_RECIPIENT:
            {
                holder = new AddressHolder(LayoutInflater.from(parent.getContext()).inflate(2130968719, parent, false));
                break;
            }
            case TYPE_COMMENT:
            {
                holder = new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(2130968704, parent, false));
                break;
            }
            case TYPE_PERMISSION:
            {
                holder = new PermissionHolder(LayoutInflater.from(parent.getContext()).inflate(2130968724, parent, false));
                break;
            }
            case TYPE_EXPIRES_AT:
            {
                holder = new ExpiresAtHolder(LayoutInflater.from(parent.getContext()).inflate(2130968717, parent, false));
                break;
            }
            case TYPE_OWNER:
            {
                holder = new OwnerHolder(LayoutInflater.from(parent.getContext()).inflate(2130968712, parent, false));
                break;
            }
            case TYPE_COLLABORATOR:
            {
                holder = new CollaboratorHolder(LayoutInflater.from(parent.getContext()).inflate(2130968712, parent, false));
                break;
            }
            case TYPE_COLLABORATOR_HEADER:
            {
                holder = new CollaboratorsHeader(LayoutInflater.from(parent.getContext()).inflate(2130968713, parent, false));
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Turns the adapter position into an index within the row's type before reading a list.
        // Address rows index mRecipients and collaborator rows index mModels; the other rows read
        // only adapter fields.
        switch (getItemViewType(position))
        {
            case TYPE_RECIPIENTS:
                ((RecipientsHolder) holder).bind();
                break;

            case TYPE_RECIPIENT:
                ((AddressHolder) holder).bind(mRecipients.get(getTypedPosition(position)));
                break;

            case TYPE_COMMENT:
                ((CommentHolder) holder).bind();
                break;

            case TYPE_PERMISSION:
                ((PermissionHolder) holder).bind();
                break;

            case TYPE_EXPIRES_AT:
                ((ExpiresAtHolder) holder).bind();
                break;

            case TYPE_OWNER:
                ((OwnerHolder) holder).bind(mOwner);
                break;

            case TYPE_COLLABORATOR:
                ((CollaboratorHolder) holder).bind(getTypedPosition(position), mModels.get(getTypedPosition(position)));
                break;

            case TYPE_COLLABORATOR_HEADER:
                ((CollaboratorsHeader) holder).bind();
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        // Form mode with no owner row and three collaborators gives 1 + 3 + 1 + 3 = 8 rows when
        // expanded, 5 when collapsed, and 4 with no collaborators. Search mode with two
        // suggestions gives 1 + 2 = 3.
        int count = 0;

        if(mSearchContacts){
           count = 1 +  mRecipients.size();
        } else {
            // строчка с получателями
            count = 1;

            //комментарий, разрешения и дата
            count += 3;

            //отображаем в превью владельца share
            if(isOwnerVisible()) {
                count+=2;
            }

            // +заголовок коллабораторов
            if(!mModels.isEmpty()) {
                // The header row exists only when there is at least one collaborator.
                count++;
            }

            //коллабораторы
            count += mCollaboratorsExpanded ? mModels.size() : 0;

        }
        return count;
    }

    //принимает глобальную позицию
    @Override
    public int getItemViewType(int position)
    {
        // Uses up the position one slot at a time. Form mode: 0 is recipients, 1 comment, 2
        // permission, 3 expiry, 4 collaborator header, and 5 onward are collaborators. Search mode
        // with n suggestions: 0 is recipients, 1 to n are address rows, and n + 1 maps to
        // permission.
        int viewType = TYPE_RECIPIENTS;

      if(position != 0) {
          position--;// строчка с получателями

          // In search mode every later row is an address or permission row. In form mode a
          // remaining 0 means the comment row, handled in the else branch.
          if(mSearchContacts || position != 0){

              if(!mSearchContacts) {
                  position--;//строчка с комментарием
              }

              if(mSearchContacts) {
                  if(position == mRecipients.size()) {
                      viewType = TYPE_PERMISSION;
                  } else if(position < mRecipients.size()) {
                      viewType = TYPE_RECIPIENT;
                  } else {
                      // Any search-mode position past the permission slot is rejected.
                      throw new IllegalArgumentException("Can't define position type");
                  }
              }

              if(!mSearchContacts){
                  if(position == 0) {
                      viewType = TYPE_PERMISSION;
                  } else {
                      position--;

                      if(position == 0) {
                          viewType = TYPE_EXPIRES_AT;
                      }else {
                          position--;

                          if (position == 0 && isOwnerVisible()) {
                              viewType = TYPE_OWNER;
                          } else {
                              // The owner slot is stepped over only when isOwnerVisible is true.
                              position-= isOwnerVisible() ? 1 : 0;

                              if(position == 0 && !mModels.isEmpty()) {
                                  viewType = TYPE_COLLABORATOR_HEADER;
                              } else{
                                  // Steps over the header slot, which exists only when mModels is
                                  // not empty.
                                  position-= mModels.isEmpty() ? 0 : 1;

                                  if(position < mModels.size()) {
                                      viewType = TYPE_COLLABORATOR;
                                  } else {
                                      // A position past the last collaborator throws instead of
                                      // being clamped.
                                      throw new IllegalArgumentException("Can't define position type");
                                  }

                              }
                          }

                      }
                  }
              }
          } else {
              viewType = TYPE_COMMENT;
          }
      }
        return viewType;
    }


    //возвращает позицию в типе
    public int getTypedPosition(int position) {
        // Repeats the walk of getItemViewType but returns the offset left when the row's slot is
        // reached. That is 0 for each single row, the suggestion index for address rows, and the
        // collaborator index for collaborator rows. For example, form-mode position 7 minus the
        // recipients, comment, permission, expiry and header slots gives collaborator 2.
        if(position != 0) {
            position--;// строчка с получателями

            if(mSearchContacts || position != 0){

                if(!mSearchContacts) {
                    position--;//строчка с комментарием
                }

                // In search mode, positions up to the permission slot skip this block and return
                // their offset directly, so position 1 returns 0, the first suggestion.
                if(!mSearchContacts || position > mRecipients.size()) {
                    if(mSearchContacts) {
                        position-= (mRecipients.size() + 1);
                    }

                    if(!mSearchContacts){
                        if(position == 0) {
                            return position;
                        } else {
                            position--;//пермишены

                            if(position == 0) {
                                return position;
                            }else {
                                position--;

                                if (position == 0 && isOwnerVisible()) {
                                    return position;
                                } else {
                                    position-= isOwnerVisible() ? 1 : 0;

                                    if(position == 0 && !mModels.isEmpty()) {
                                        return position;
                                    } else{
                                        position-= mModels.isEmpty() ? 0 : 1;

                                        if(position < mModels.size()) {
                                            return position;
                                        } else {
                                            throw new IllegalArgumentException("Can't define position type");
                                        }

                                    }
                                }

                            }
                        }


                    }

                    // Reached only in search mode, for a position past the permission slot.
                    throw new IllegalArgumentException("Can't define position type");
                }
            }

        }

        return position;
    }

    /**
     * Being protected, this constructor is used only by subclasses or code in this package, and it
     * passes null to the base adapter.
     */
    protected ShareAdapter()
    {
        super(null);
    }

    /**
     * Records whether the recipients input is empty, updated on every text change.
     */
    private boolean mIsRecipientsViewEmpty;
    /**
     * Read only when the recipients holder is built, so a later change reaches the input only if
     * that holder is created again.
     */
    private boolean mShareToCompanyEnabled;
    /**
     * When false, the recipients, comment, permission and expiry rows are disabled and dimmed to
     * half opacity.
     */
    private boolean mCanShare;
    /**
     * Pushed into the recipients input each time its row is bound while the list is not empty.
     */
    private List<InviteModel> mInitialRecipients = new ArrayList<>();
    private ViewListener mListener;

    /**
     * mContext must be a BaseActivity, or opening the permission or expiry dialog fails with a
     * ClassCastException.
     */
    private BaseActivity getActivity() {
        return (BaseActivity) mContext;
    }

    /**
     * Controls the owner slot in getItemCount, getItemViewType and getTypedPosition. It returns
     * false, so those methods skip the owner row.
     */
    private boolean isOwnerVisible() {
        return false;
    }

    //===============CollaboratorHolder========================//
    public class CollaboratorHolder extends RecyclerView.ViewHolder implements PopupMenuView.ViewListener
    {
        public RoundView avatarView;
        public ImageView shareStatusView;
        public TextView nameView;
        public TextView metaView;
        public TextView companyView;
        public CommentView commentView;
        public ImageView permissionView;
        public ContextMenuView contextView;
        /**
         * The model from the latest bind. The comment and menu listeners read it at click time, so
         * after recycling they act on the row's current collaborator.
         */
        private CollaborationModel mModel;
        private LinearLayout mLayout;

        public CollaboratorHolder(View itemView)
        {
            super(itemView);

            // The row's root must be a LinearLayout, because its dividers are changed on every
            // bind.
            mLayout = (LinearLayout)itemView;
            ButterKnife.inject(this, itemView);

            // Set only once, because the listener reads mModel when clicked instead of holding a
            // model.
            commentView.setOnClickListener(makeCommentClickListener());
        }

        public void bind(int position, final CollaborationModel model)
        {
            mModel = model;

            // The last collaborator hides its end divider; with three collaborators, only index 2
            // does.
            final boolean lastPosition = position == mModels.size() - 1;
            mLayout.setShowDividers(lastPosition ? LinearLayout.SHOW_DIVIDER_NONE: LinearLayout.SHOW_DIVIDER_END);
            nameView.setText(model.getDisplayName());
            shareStatusView.setImageLevel(model.getCollaborateStatus());

            // An expiry above 0 is formatted with a pattern string, and 0 or less shows the
            // no-expiry text.
            metaView.setText(model.getExpiresAt() > 0
                    ? new DateTime(model.getExpiresAt()).toString(AppManager.getString(2131296694))
                    :AppManager.getString(2131296540));

            // The comment button appears only when the collaborator left a comment.
            Views.setVisible(commentView, !TextUtils.isEmpty(model.getComment()));

            setStatus(mModel.getCollaborateStatus());
            setPermission(model.getPermission());

            Images.displayAvatar(avatarView, model.getRecipientAvatar(), 2130837968);

            // Only rows that canDelete allows show the menu button, and only they get its click
            // listener.
            Views.setVisible(contextView, canDelete(mModel.getRecipientId()));

            if(canDelete(mModel.getRecipientId())) {
                contextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contextView.showPopup(CollaboratorHolder.this, v);
                    }
                });
            }

            companyView.setText(mModel.getCompanyName());
            Views.setVisible(companyView, !TextUtils.isEmpty(mModel.getCompanyName()));
        }

        /**
         * True when the viewer owns the shared item or is this collaborator. For example, account
         * 5, owner 9 and recipient 5 returns true.
         */
        private boolean canDelete(long recipientId) {
            return mItemAccountId == mItemOwnerId
                    || mItemAccountId == recipientId;
        }

        /**
         * Maps status 0 to level 0, 1 to 1 and -1 to 3, and any other value to level 0.
         */
        private void setStatus(int collaborateStatus) {
            int status = 0;
            switch (collaborateStatus) {
                case 0:
                    status = 0;
                    break;
                case 1:
                    status = 1;
                    break;
                case -1:
                    status = 3;
                    break;
            }

            permissionView.setImageLevel(status);
        }

        private View.OnClickListener makeCommentClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentView.showComment(mModel.getComment());
                }
            };
        }

        /**
         * Handles codes 1 and 3 only; any other code leaves the image as it was.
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
            // Removal is left to the listener, because the adapter does not drop the model from
            // mModels here. Returns true for every item, so the click counts as handled.
            switch (item.getItemId()) {
                case R.id.menu_remove:
                    mListener.onRemoveCollaborator(mModel);
                    break;
            }
            return true;
        }
    }
    //=========================================================//


    //===============CollaboratorsHeader========================//
    public class CollaboratorsHeader extends RecyclerView.ViewHolder  {

        public TextView countView;
        public ImageView expandButton;
        private LinearLayout mLayout;

        public CollaboratorsHeader(View itemView)
        {
            super(itemView);

            mLayout = (LinearLayout) itemView;
            ButterKnife.inject(this, itemView);
        }

        /**
         * A tap flips mCollaboratorsExpanded and rebinds every row, so getItemCount adds or drops
         * the collaborator rows. The arrow then turns 180 degrees over 500 ms, for example from 0
         * to 180 when opening.
         */
        private View.OnClickListener makeClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps are ignored when there are no collaborators.
                    if (!mModels.isEmpty()) {

                        // Read before the flip, so the animation starts from the angle the arrow
                        // shows now.
                        float startRotation = mCollaboratorsExpanded ? 180 : 0;

                        mCollaboratorsExpanded = !mCollaboratorsExpanded;
                        notifyDataSetChanged();

                        Views.setVisible(countView, !mCollaboratorsExpanded);
                        mLayout.setShowDividers(mCollaboratorsExpanded ? LinearLayout.SHOW_DIVIDER_END : LinearLayout.SHOW_DIVIDER_NONE);

                        ObjectAnimator rotation = ObjectAnimator.ofFloat(expandButton, "rotation", startRotation, startRotation+180);
                        rotation.setDuration(500);
                        rotation.start();
                    }
                }
            };
        }

        public void bind()
        {
            // A new listener is set on every bind, and it reads adapter state when clicked, not
            // when bound.
            mLayout.setOnClickListener(makeClickListener());

            // The top divider appears only when an owner is set, and the end divider only when
            // expanded; the two flags are combined with a bitwise OR.
            int showDividers = mOwner == null ? LinearLayout.SHOW_DIVIDER_NONE : LinearLayout.SHOW_DIVIDER_BEGINNING;
            showDividers = showDividers | (mCollaboratorsExpanded ? LinearLayout.SHOW_DIVIDER_END : LinearLayout.SHOW_DIVIDER_NONE);
            mLayout.setShowDividers(showDividers);

            // Locale.US keeps the digits plain whatever the device locale, giving text like (3).
            countView.setText(String.format(Locale.US, "(%d)", mModels.size()));
            Views.setVisible(countView, !mCollaboratorsExpanded);
            expandButton.setRotation(mCollaboratorsExpanded ? 180 : 0);
            Views.setVisible(expandButton, !mModels.isEmpty());
            // The arrow's tint is one of two colour resources, chosen by whether there are
            // collaborators.
            expandButton.setColorFilter(AppManager.getColor(!mModels.isEmpty() ? 2131689481 : 2131689616));
        }
    }


    //===============OwnerHolder========================//
    public class OwnerHolder extends RecyclerView.ViewHolder
    {
        public RoundView avatarView;
        public ImageView shareStatusView;
        public TextView nameView;
        public TextView metaView;
        public CommentView commentView;
        public ImageView permissionView;
        public ContextMenuView contextView;

        public OwnerHolder(View itemView)
        {
            super(itemView);

            ButterKnife.inject(this, itemView);

            // Hidden once at creation, and bind never shows them again.
            Views.gone(shareStatusView);
            Views.gone(commentView);
            Views.gone(permissionView);
            Views.gone(contextView);

            metaView.setText(AppManager.getString(2131296624));

            LinearLayout layout = (LinearLayout)itemView;
            layout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        /**
         * profile must not be null, because bind reads from it directly.
         */
        public void bind(final ProfileViewModel profile)
        {
            Images.displayAvatar(avatarView, profile.getAvatar(), 2130837968);

            nameView.setText(profile.getAvailableName());
        }
    }
    //=========================================================//

    //================RecipientsHolder=========================//
    public class RecipientsHolder extends RecyclerView.ViewHolder
    {
        public View contactsBtn;
        public RecipientsView addressView;

        public RecipientsHolder(View itemView)
        {
            super(itemView);

            ButterKnife.inject(this, itemView);
            // Storing the input at adapter level lets address rows call onSelectModel on it.
            mRecipientsView = addressView;
            addressView.setListener(makeViewListener());
            addressView.addOnFocusChangeListener(makeFocusListener());
            // Company sharing is applied only here, when the holder is created.
            addressView.setCompanyEnabled(mShareToCompanyEnabled);
            contactsBtn.setOnClickListener(makeContactsListener());
        }

        private View.OnClickListener makeContactsListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves search mode before asking the listener to open contacts, so the form
                    // is back in the list.
                    updateSearchContacts(false);
                    if(mListener != null) {
                        mListener.onOpenContacts();
                    }
                }
            };
        }

        private RecipientsView.ViewListener makeViewListener() {
            return new RecipientsView.ViewListener() {
                @Override
                public void onSearchContacts(Collection<InviteModel> collection) {

                    // Entering search mode already rebinds every row.
                    if(!mSearchContacts) {
                        updateSearchContacts(true);
                    }

                    // Comparing as lists skips the rebind when the suggestions are unchanged and
                    // in the same order.
                    if(!mRecipients.equals(new ArrayList<>(collection))) {

                        mRecipients.clear();
                        mRecipients.addAll(collection);

                        notifyDataSetChanged();

                    }

                    if(mListener != null) {
                        // Reports the addresses chosen in the input, which are not the suggestions
                        // just stored.
                        mListener.onSelectAddresses(addressView.getModels());
                    }
                }

                @Override
                public void onInputComplete() {

                    // Finishing input returns to the form, empties the suggestions, drops focus
                    // and hides the keyboard, then rebinds.
                    if(mSearchContacts) {
                        updateSearchContacts(false);
                    }

                    mRecipients.clear();

                    addressView.clearFocus();
                    KeyboardUtil.hide(addressView);

                    notifyDataSetChanged();

                    if(mListener != null) {
                        mListener.onSelectAddresses(addressView.getModels());
                    }
                }

                @Override
                public void onTextChanged(boolean empty) {
                    // Only records whether the input is empty and rebinds; the mode stays as it
                    // is.
                    mIsRecipientsViewEmpty = empty;

                    notifyDataSetChanged();
                }
            };
        }

        private View.OnFocusChangeListener makeFocusListener() {
            return new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus in form mode switches to search mode, and losing focus does
                    // nothing.
                    if (!mSearchContacts && hasFocus) {
                        updateSearchContacts(true);
                    }
                }
            };
        }

        public void bind()
        {
            // When sharing is not allowed, the input is disabled and shown at half opacity.
            addressView.setEnabled(mCanShare);
            addressView.setAlpha(mCanShare ? 1f : 0.5f);

            // Initial recipients are pushed again on every bind while the list is not empty.
            if(!mInitialRecipients.isEmpty()) {
                addressView.setInitialRecipients(mInitialRecipients);
            }

            // After a full rebind in search mode, focus is requested again so typing can go on.
            if(mSearchContacts) {
                addressView.requestFocus();
            }

        }
    }
    //=========================================================//

    //===================AddressHolder=========================//
    public class AddressHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;
        public TextView emailView;
        public CheckBox emailSelectCheckBox;
        private InviteModel mModel;

        public AddressHolder(View itemView)
        {
            super(itemView);
            ButterKnife.inject(this, itemView);
            itemView.setOnClickListener(makeAddressListener());
            emailSelectCheckBox.setOnCheckedChangeListener(makeAddressCheckboxListener());
        }

        public void bind(final InviteModel model)
        {
            mModel = model;
            // A row without a name shows the email as its name and hides the second line, so the
            // address never appears twice. With both a name and an email, both lines show.
            if(!TextUtils.isEmpty(model.name)) {
                nameView.setText(model.name);
            } else {
                nameView.setText(model.email);
            }
            emailView.setText(model.email);
            Views.setVisible(emailView, !TextUtils.isEmpty(model.name));
        }

        private View.OnClickListener makeAddressListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked because mRecipientsView stays null until the recipients row has been
                    // built.
                    if(mRecipientsView != null) {
                        mRecipientsView.onSelectModel(Collections.singletonList(mModel));
                    }
                }
            };
        }

        private CompoundButton.OnCheckedChangeListener makeAddressCheckboxListener() {
            return new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking the box adds the address; unchecking has no effect.
                    if(isChecked) {
                        if(mRecipientsView != null) {
                            mRecipientsView.onSelectModel(Collections.singletonList(mModel));
                        }
                    }
                }
            };
        }
    }
    //=========================================================//

    //=======================CommentHolder=====================//
    public class CommentHolder extends RecyclerView.ViewHolder
    {
        public EditText commentView;

        public CommentHolder(View itemView)
        {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // The watcher is added once, and bind never sets the text, so the field keeps whatever
            // was typed.
            commentView.addTextChangedListener(makeCommentTextWatcher());
        }

        private TextWatcher makeCommentTextWatcher() {
            return new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Called after every change with the whole text, so typing ok reports o and
                    // then ok.
                    if(mListener != null) {
                        mListener.onAddComment(s.toString());
                    }
                }
            };
        }

        public void bind()
        {
            commentView.setEnabled(mCanShare);
            commentView.setAlpha(mCanShare ? 1f : 0.5f);
        }
    }
    //=========================================================//

    //======================PermissionHolder===================//
    public class PermissionHolder extends RecyclerView.ViewHolder
    {
        public ImageView imagePermission;
        public TextView permissionView;

        public PermissionHolder(View itemView)
        {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        private View.OnClickListener makeClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice arrives through an rx Observable. Errors and completion are
                    // ignored, and every emitted value updates mPermission, the row and the
                    // listener.
                    SharePermissionDialog.permissionObservable((getActivity()))
                            .subscribe(new Observer<Integer>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Integer permission) {
                                    // Stored at adapter level so the next bind shows the same
                                    // choice.
                                    mPermission = permission;
                                    setPermission(permission);

                                    if(mListener != null) {
                                        mListener.onSelectPermission(permission);
                                    }
                                }
                            });
                }
            };
        }

        public void bind()
        {
            // When sharing is not allowed, the row is disabled and its icon is shown at half
            // opacity.
            itemView.setEnabled(mCanShare);
            imagePermission.setAlpha(mCanShare ? 1f : 0.5f);
            itemView.setOnClickListener(makeClickListener());
            setPermission(mPermission);
        }

        /**
         * Codes 1 and 3 set both the icon and the label; other codes leave both as they were.
         */
        private void setPermission(int permission) {
            switch (permission) {
                case 1:
                    imagePermission.setImageResource(2130837936);
                    permissionView.setText(2131296638);
                    break;
                case 3:
                    imagePermission.setImageResource(2130837937);
                    permissionView.setText(2131296639);
                    break;
            }
        }
    }
    //=========================================================//

    //========================ExpiresAtHolder==================//
    public class ExpiresAtHolder extends RecyclerView.ViewHolder
    {
        public ImageView imageExpiredAt;
        public TextView expiresAtView;
        private View mView;

        public ExpiresAtHolder(View itemView)
        {
            super(itemView);
            mView = itemView;
            ButterKnife.inject(this, itemView);
        }

        private View.OnClickListener makeClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The calendar is created on the first tap at the current time, and from then
                    // on it is kept at adapter level.
                    if(mCalendar == null) {
                        mCalendar = GregorianCalendar.getInstance();
                    }

                    showDatePickerDialog();

                }
            };
        }

        private void showDatePickerDialog() {
            // A cleared expiry of 0 starts the dialog at the current time instead of at the epoch.
            if(mCalendar.getTimeInMillis() == 0) {
                mCalendar.setTimeInMillis(System.currentTimeMillis());
            }
            // The dialog gets the current selection and a time one second before now.
            ShareExpiresAtDialog.expiresAtObservable((getActivity()), mCalendar.getTimeInMillis(), System.currentTimeMillis() - 1000L)
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long date) {
                            // A positive time is stored, shown and reported. Any other value
                            // resets the calendar to 0, shows the no-expiry text and reports the
                            // raw value.
                            if(date > 0) {
                                mCalendar.setTimeInMillis(date);
                                setText(mCalendar.getTimeInMillis());

                                if(mListener != null) {
                                    mListener.onSelectExpiresAt(mCalendar.getTimeInMillis());
                                }
                            } else {
                                mCalendar.setTimeInMillis(0);
                                setText(mCalendar.getTimeInMillis());

                                if(mListener != null) {
                                    mListener.onSelectExpiresAt(date);
                                }
                            }

                        }
                    });
        }

        public void bind()
        {
            mView.setEnabled(mCanShare);
            imageExpiredAt.setAlpha(mCanShare ? 1f : 0.5f);
            mView.setOnClickListener(makeClickListener());
            // Before the first tap there is no calendar, so the row shows the no-expiry text.
            setText(mCalendar == null ? 0 : mCalendar.getTimeInMillis());
        }

        private void setText(long time) {
            // 0 means no expiry. Any other value is formatted with a pattern string and placed
            // into a sentence rendered from HTML.
            if(time == 0) {
                expiresAtView.setText(2131296540);
            } else {
                expiresAtView.setText(Html.fromHtml(AppManager.getString(2131296539, new DateTime(time).toString(AppManager.getString(2131296694)))));
            }
        }
    }
    //=========================================================//
}
