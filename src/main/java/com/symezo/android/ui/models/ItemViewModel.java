/*
 * Holds one item (a plain item, list, checklist or check item, chosen by mType) as a view model
 * that is filled from database cursors, edited by the UI and passed between components as a
 * Parcelable. Loading happens in separate steps: readItem, readAttachments, readCollaborators,
 * readCheckList, readCheckItemAttachments, readCheckItemChecklistCounters and readOwner each set
 * their own read flag, and isReady combines those flags to decide when the model is complete.
 * Mutators change fields or lists and then report to observers through notifyChange with an
 * integer code, using a shared delegate. Once the model is ready, the two-argument notifyChange
 * also marks it changed, so edits made after loading can be told apart from the loading itself.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.symezo.android.AppManager;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.attachments.AttachmentHelper;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class ItemViewModel implements Parcelable, ObservableModel {

    /**
     * Rebuilds instances through the protected Parcel constructor, which must read fields in the
     * same order writeToParcel writes them.
     */
    public static final Creator<ItemViewModel> CREATOR = new Creator<ItemViewModel>() {
        public ItemViewModel createFromParcel(Parcel source) {
            return new ItemViewModel(source);
        }

        public ItemViewModel[] newArray(int size) {
            return new ItemViewModel[size];
        }
    };
    /**
     * Observers live in this delegate and are not written to the parcel, so a model rebuilt from a
     * parcel starts with no observers.
     */
    private final ObservableModel mObservableDelegate = new ObservableModelImpl(this);
    private long mId;
    private long mServerId;
    private long mCreatedAt;
    private long mUpdatedAt;
    private long mParentId;
    private long mParentServerId;
    private int mShareStatus;
    private int mSharePermission;
    private long mOwnerId;
    private String mName;
    private String mTitle;
    private CharSequence mContent;
    private float mLatitude;
    private float mLongitude;
    private boolean mRoot;
    private boolean mDone;
    private boolean mPrioritized;
    private boolean mIsShared;
    private long mPrioritizedAt;
    private long mArchiveAt;
    private String mPassword;
    private String mPasswordHash;

    private int mType;
    private String mPath;
    private int mLevel;
    private int mStatus;
    private String mPublishLink;
    private String mPublishText;
    private long mPublishExpiredAt;
    private boolean mPublishEnabled;
    /**
     * Starts true, so a fresh model counts as downloadable until readItem, a parcel or
     * setPublishModel supplies a stored value.
     */
    private boolean mPublishDownloadable = true;
    private int mColor;
    /**
     * The list fields start empty. The read methods clear and refill them in place, so lists
     * handed out by the getters keep seeing later reloads.
     */
    private ArrayList<CollaborationModel> mCollaborations = new ArrayList<>();
    private CollaborationModel mUserCollaboration;
    private List<AttachModel> mWithPreview = new ArrayList<>();
    private List<AttachModel> mReminders = new ArrayList<>();
    private AttachModel mLogotype;
    private AttachModel mBackground;
    private AttachModel mRto;
    private List<AttachModel> mAttachments = new ArrayList<>();
    private ArrayList<CheckItemModel> mCheckList = new ArrayList<>();
    /**
     * mItemNew makes isReady and isCheckListReady true on its own. The *Read flags below record
     * which load steps have finished.
     */
    private boolean mItemNew;
    private boolean mChanged;
    private boolean mItemRead;
    private boolean mAttachmentsRead;
    private boolean mCheckListRead;
    private boolean mCheckListAttachmentsRead;
    private boolean mCheckListCountersRead;
    private boolean mCollaborationsRead;
    private boolean mOwnerRead;
    private boolean requestFocus;
    private long mRootParentId;
    private boolean mEnhanced;
    private boolean mTemplate;
    /**
     * Starting at -1 sets every bit, so canEdit, canDelete, canShare, canMove and canCopy all
     * return true until readItem loads the stored value. For example, -1 & 1 is 1, which is
     * greater than 0.
     */
    private int mPermission = -1;
    private int mLocalPermission = -1;
    private int mSyncLocalPermission;
    private boolean mGdlEnabled;

    private boolean mContentEditable;
    private ProfileViewModel mOwnerProfile;

    /**
     * Only the three checklist read methods, isReady and isCheckListReady take this lock. Other
     * methods that change mCheckList do not take it.
     */
    private final Object mLock = new Object();
    /**
     * Kept only in memory: writeToParcel does not write it, so it is null after a parcel round
     * trip.
     */
    private String mPlainPassword;

    public ItemViewModel() {
        // do nothing
    }

    /**
     * Reads exactly the sequence writeToParcel writes. Adding, removing or moving a field in one
     * method without the other shifts every later read. mPlainPassword is not part of the
     * sequence.
     */
    protected ItemViewModel(Parcel in) {
        mId = in.readLong();
        mServerId = in.readLong();
        mCreatedAt = in.readLong();
        mUpdatedAt = in.readLong();
        mParentId = in.readLong();
        mParentServerId = in.readLong();
        mShareStatus = in.readInt();
        mSharePermission = in.readInt();
        mOwnerId = in.readLong();
        mName = in.readString();
        mTitle = in.readString();
        // Read through TextUtils to match TextUtils.writeToParcel on the write side, which keeps
        // parcelable spans that a plain readString would not carry.
        mContent = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mLatitude = in.readFloat();
        mLongitude = in.readFloat();
        mRoot = in.readByte() != 0;
        mDone = in.readByte() != 0;
        mPrioritized = in.readByte() != 0;
        mIsShared = in.readByte() != 0;
        mPrioritizedAt = in.readLong();
        mArchiveAt = in.readLong();
        mPassword = in.readString();
        mPasswordHash = in.readString();
        mType = in.readInt();
        mPath = in.readString();
        mLevel = in.readInt();
        mStatus = in.readInt();
        mPublishLink = in.readString();
        mPublishText = in.readString();
        mPublishExpiredAt = in.readLong();
        // These two flags travel as ints rather than bytes, and the write side uses writeInt to
        // match, so both sides must change together.
        mPublishEnabled = in.readInt() == 1;
        mPublishDownloadable = in.readInt() == 1;
        mColor = in.readInt();
        // Replaces the lists created by the field initializers with new lists built from the
        // parcel.
        mCollaborations = in.createTypedArrayList(CollaborationModel.CREATOR);
        mReminders = in.createTypedArrayList(AttachModel.CREATOR);
        mAttachments = in.createTypedArrayList(AttachModel.CREATOR);
        mWithPreview = in.createTypedArrayList(AttachModel.CREATOR);
        mCheckList = in.createTypedArrayList(CheckItemModel.CREATOR);
        // Single objects may be null; writeParcelable writes a null marker and readParcelable
        // gives null back for it.
        mUserCollaboration = in.readParcelable(CollaborationModel.class.getClassLoader());
        mOwnerProfile = in.readParcelable(ProfileViewModel.class.getClassLoader());
        mLogotype = in.readParcelable(AttachModel.class.getClassLoader());
        mBackground = in.readParcelable(AttachModel.class.getClassLoader());
        mRto = in.readParcelable(AttachModel.class.getClassLoader());
        mItemNew = in.readByte() != 0;
        mChanged = in.readByte() != 0;
        mItemRead = in.readByte() != 0;
        mAttachmentsRead = in.readByte() != 0;
        mCheckListRead = in.readByte() != 0;
        mCheckListAttachmentsRead = in.readByte() != 0;
        mCheckListCountersRead = in.readByte() != 0;
        mCollaborationsRead = in.readByte() != 0;
        mOwnerRead = in.readByte() != 0;
        requestFocus = in.readByte() != 0;
        mRootParentId = in.readLong();
        mEnhanced = in.readByte() != 0;
        mTemplate = in.readByte() != 0;
        mGdlEnabled = in.readByte() != 0;
        mContentEditable = in.readByte() != 0;
        mPermission = in.readInt();
        mLocalPermission = in.readInt();
        mSyncLocalPermission = in.readInt();
    }

    public String getPlainPassword() {
        return mPlainPassword;
    }

    public void setPlainPassword(String plainPassword) {
        mPlainPassword = plainPassword;
    }

    /**
     * Type codes 0 to 3 select the four kinds. isReady and isCheckListReady treat every type other
     * than 1 as needing checklist and attachment data.
     */
    public boolean isList() {
        return mType == 1;
    }

    public boolean isItem() {
        return mType == 0;
    }

    public boolean isCheckList() {
        return mType == 2;
    }

    public boolean isCheckItem() {
        return mType == 3;
    }

    public long getId() {
        return mId;
    }

    public long getParentId() {
        return mParentId;
    }

    public int getType() {
        return mType;
    }

    public boolean isNew() {
        return mItemNew;
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setItemNew(boolean itemNew) {
        mItemNew = itemNew;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Uses the two-argument notifyChange, so once the model is ready, renaming also marks it
     * changed; the same holds for every setter here that passes a payload.
     */
    public void setName(String name) {
        mName = name;
        notifyChange(18, this);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public long getServerId() {
        return mServerId;
    }

    public void setServerId(long serverId) {
        mServerId = serverId;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(long createdAt) {
        mCreatedAt = createdAt;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public int getShareStatus() {
        return mShareStatus;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(long ownerId) {
        mOwnerId = ownerId;
    }

    public void setContent(CharSequence content) {
        mContent = content;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public boolean isRoot() {
        return mRoot;
    }

    /**
     * True for a root item, for the account's inbox id, or for one of five fixed negative ids. The
     * account is fetched from AppManager on every call.
     */
    public boolean isRootDirectory() {
        return mRoot
                || (mId == AppManager.getInstance().getAccount().getInboxId())
                || (mId == -104L)
                || (mId == -102L)
                || (mId == -10L)
                || (mId == -105L)
                || (mId == -103L);
    }

    /**
     * is item shared
     */
    public void setIsShared(boolean isShared) {
        // Sends code 2 with a null payload, the same code readCollaborators sends after it
        // recomputes mIsShared.
        mIsShared = isShared;
        notifyChange(2, null);
    }

    public boolean isSharedStatus() {
        return mIsShared;
    }

    public boolean isDone() {
        return mDone;
    }

    public void setDone(boolean done) {
        mDone = done;
        notifyChange(14, this);
    }

    public boolean isPrioritized() {
        return mPrioritized;
    }

    public void setPrioritized(boolean prioritized) {
        mPrioritized = prioritized;
        notifyChange(15, this);
    }

    public long getPrioritizedAt() {
        return mPrioritizedAt;
    }

    public void setPrioritizedAt(long prioritizedAt) {
        mPrioritizedAt = prioritizedAt;
    }

    public long getArchiveAt() {
        return mArchiveAt;
    }

    public void setArchiveAt(long archiveAt) {
        mArchiveAt = archiveAt;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * set password and hash of password
     */
    public void setPassword(String password, String passwordHash) {
        mPassword = password;
        mPasswordHash = passwordHash;
        notifyChange(16, this);
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public String getPublishLink() {
        return mPublishLink;
    }

    public String getPublishText() {
        return mPublishText;
    }

    public long getPublishExpiredAt() {
        return mPublishExpiredAt;
    }

    public void setPublishExpiredAt(long publishExpiredAt) {
        mPublishExpiredAt = publishExpiredAt;
        notifyChange(46, this);
    }

    public boolean isPublishEnabled() {
        return mPublishEnabled;
    }

    public void setPublishEnabled(boolean publishEnabled) {
        mPublishEnabled = publishEnabled;
        notifyChange(44, this);
    }

    public boolean isPublishDownloadable() {
        return mPublishDownloadable;
    }

    public void setPublishDownloadable(boolean publishDownloadable) {
        mPublishDownloadable = publishDownloadable;
        notifyChange(45, this);
    }

    /**
     * Copies all five publish fields at once without notifying, unlike the single publish setters,
     * which each send their own code.
     */
    public void setPublishModel(PublishModel model) {
        mPublishLink = model.link;
        mPublishText = model.text;
        mPublishExpiredAt = model.getExpiredAt();
        mPublishEnabled = model.enabled;
        mPublishDownloadable = model.downloadable;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Always sends code 17 with the boxed color as payload. The two-argument overload lets callers
     * update the color without a notification.
     */
    public void setColor(int color) {
        mColor = color;
        notifyChange(17, color);
    }

    /**
     * set color and send notification if needed
     */
    public void setColor(int color, boolean notify) {
        mColor = color;
        if (notify) {
            notifyChange(17, color);
        }
    }

    public boolean isContentEditable() {
        return mContentEditable;
    }

    /**
     * is content editable
     */
    public void setContentEditable(boolean contentEditable) {
        mContentEditable = contentEditable;
        notifyChange(22, this);
    }

    public boolean isEnhanced() {
        return mEnhanced;
    }

    /**
     * is item enhanced
     */
    public void setEnhanced(boolean enhanced, boolean changed) {
        // Sends code 27 only when the caller says the value actually changed.
        mEnhanced = enhanced;
        if (changed) {
            notifyChange(27, null);
        }
    }

    public boolean isTemplate() {
        return mTemplate;
    }

    /**
     * is item template
     */
    public void setTemplate(boolean template) {
        mTemplate = template;
    }

    public boolean isGdlEnabled() {
        return mGdlEnabled;
    }

    public void setGdlEnabled(boolean gdlEnabled) {
        mGdlEnabled = gdlEnabled;
    }

    /**
     * Returns true as soon as any check item reports a change; an empty checklist gives false.
     */
    public boolean isCheckListChanged() {
        for (CheckItemModel item : mCheckList) {
            if (item.isChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the first row. A null or empty cursor throws IllegalArgumentException before any
     * field changes. Title, root parent id and the Gdl flag are not loaded here.
     */
    public ItemViewModel readItem(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            throw new IllegalArgumentException("Empty cursor on item");
        }

        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mServerId = cursor.getLong(cursor.getColumnIndex("item_server_id"));
        mCreatedAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        mUpdatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
        mParentId = cursor.getLong(cursor.getColumnIndex("item_parent_id"));
        mParentServerId = cursor.getLong(cursor.getColumnIndex("item_server_parent_id"));
        mShareStatus = cursor.getInt(cursor.getColumnIndex("item_share_status"));
        mOwnerId = cursor.getLong(cursor.getColumnIndex("item_owner_id"));

        mName = cursor.getString(cursor.getColumnIndex("item_name"));
        mContent = cursor.getString(cursor.getColumnIndex("item_content"));
        mPath = cursor.getString(cursor.getColumnIndex("item_path"));
        mLevel = cursor.getInt(cursor.getColumnIndex("item_level"));
        mStatus = cursor.getInt(cursor.getColumnIndex("item_status"));
        mType = cursor.getInt(cursor.getColumnIndex("item_type"));
        mLatitude = cursor.getFloat(cursor.getColumnIndex("item_latitude"));
        mLongitude = cursor.getFloat(cursor.getColumnIndex("item_longitude"));
        mRoot = cursor.getInt(cursor.getColumnIndex("item_root")) == 1;
        mDone = cursor.getInt(cursor.getColumnIndex("item_done")) == 1;
        mArchiveAt = cursor.getLong(cursor.getColumnIndex("item_archive_at"));
        mPrioritized = cursor.getInt(cursor.getColumnIndex("item_prioritized")) == 1;
        mPrioritizedAt = cursor.getLong(cursor.getColumnIndex("item_prioritized_at"));
        mPassword = cursor.getString(cursor.getColumnIndex("item_password"));
        mPasswordHash = cursor.getString(cursor.getColumnIndex("item_password_hash"));
        mPublishLink = cursor.getString(cursor.getColumnIndex("item_publish_link"));
        mPublishText = cursor.getString(cursor.getColumnIndex("item_publish_text"));
        mPublishExpiredAt = cursor.getLong(cursor.getColumnIndex("item_publish_expired_at"));
        mPublishEnabled = cursor.getInt(cursor.getColumnIndex("item_publish_enabled")) == 1;
        mPublishDownloadable = cursor.getInt(cursor.getColumnIndex("item_publish_downloadable")) == 1;
        mColor = cursor.getInt(cursor.getColumnIndex("item_color"));
        mSharePermission = cursor.getInt(cursor.getColumnIndex("item_permission"));
        mEnhanced = cursor.getInt(cursor.getColumnIndex("item_enhanced")) == 1;
        mTemplate = cursor.getInt(cursor.getColumnIndex("item_template")) == 1;
        mPermission = cursor.getInt(cursor.getColumnIndex("item_permission_info"));
        mLocalPermission = cursor.getInt(cursor.getColumnIndex("item_local_permission_info"));
        mSyncLocalPermission = cursor.getInt(cursor.getColumnIndex("item_sync_local_permission_info"));

        // Marks the item step done and notifies through the one-argument form, which never sets
        // mChanged, so loading is not counted as an edit.
        mItemRead = true;
        notifyChange(0);
        return this;
    }

    /**
     * Sorts each row by type: 5 and 6 go to mWithPreview, 9 to mReminders, 22, 23 and 25 to single
     * slots, and every other type to mAttachments. A null cursor throws; an empty cursor leaves
     * all lists empty and all three slots null.
     */
    public ItemViewModel readAttachments(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("null cursor on attaches");
        }

        AttachModel logotypeModel = null;
        AttachModel backgroundModel = null;
        AttachModel rtoModel = null;

        // Cleared first so rows no longer in the cursor do not linger. The clearing happens in
        // place, so lists handed out earlier see the new contents.
        mAttachments.clear();
        mWithPreview.clear();
        mReminders.clear();

        if (cursor.moveToFirst()) {
            do {
                AttachModel model = new AttachModel();
                model.read(cursor);

                switch (model.getType()) {
                    case 5:
                    case 6:
                        mWithPreview.add(model);
                        break;
                    case 9:
                        mReminders.add(model);
                        break;
                    case 22:
                        // If several rows share type 22, 23 or 25, the last one read wins.
                        logotypeModel = model;
                        break;
                    case 23:
                        backgroundModel = model;
                        break;
                    case 25:
                        rtoModel = model;
                        break;
                    default:
                        mAttachments.add(model);
                        break;
                }
            } while (cursor.moveToNext());
        }

        // The slots are assigned after the loop, so a cursor without such a row resets them to
        // null.
        mRto = rtoModel;
        mLogotype = logotypeModel;
        mBackground = backgroundModel;

        sortWithPreview();

        mAttachmentsRead = true;
        notifyChange(1);
        return this;
    }

    /**
     * Looks only at the first row. A null or empty cursor, or a first row of a type other than 25,
     * clears mRto. Code 43 is sent in every case, even when mRto was null and stays null.
     */
    public ItemViewModel readRto(Cursor cursor) {
        AttachModel rtoModel = null;

        if (cursor != null && cursor.moveToFirst()) {
            AttachModel model = new AttachModel();
            model.read(cursor);
            if (model.getType() == 25) {
                rtoModel = model;
            }
        }

        mRto = rtoModel;

        notifyChange(43);
        return this;
    }

    /**
     * Rebuilds the collaborator list. The row whose recipient id equals the current profile id
     * becomes mUserCollaboration, and the last such row wins if there are several. mIsShared is
     * then derived from whether any row was read, overriding any earlier setIsShared.
     */
    public ItemViewModel readCollaborators(Cursor cursor) {
        long profileId = ProfileListsModel.getInstance().getProfileId();
        if (cursor == null) {
            throw new IllegalArgumentException("null cursor on checklist");
        }
        mUserCollaboration = null;
        mCollaborations.clear();
        if (cursor.moveToFirst()) {
            do {
                CollaborationModel model = new CollaborationModel();
                model.read(cursor);
                if (profileId == model.getRecipientId()) {
                    mUserCollaboration = model;
                }
                mCollaborations.add(model);
            } while (cursor.moveToNext());
        }
        mCollaborationsRead = true;
        mIsShared = !mCollaborations.isEmpty();
        notifyChange(2);
        return this;
    }

    public CollaborationModel getUserCollaboration() {
        return mUserCollaboration;
    }

    /**
     * Merges the cursor into the held checklist instead of replacing it. A row whose id matches a
     * held item updates that same object; a new row becomes a new object. Only server id, done
     * state, archive time, unread counters, comments and child id are copied, so other fields of a
     * held item, such as its text, keep their local values.
     */
    public ItemViewModel readCheckList(Cursor cursor) {
        synchronized (mLock) {
            if (cursor == null) {
                throw new IllegalArgumentException("null cursor on checklist");
            }
            List<CheckItemModel> tempList = new ArrayList<>();

            // Reads every row, also of a cursor read before: a loader hands its cursor again when
            // its screen starts again. Rows with empty text are skipped.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                final CheckItemModel model = new CheckItemModel();
                model.read(cursor);

                if (TextUtils.isEmpty(model.getText())) {
                    continue;
                }

                // A linear search per row, so n held items and n rows cost about n times n
                // comparisons. The null default means no match.
                CheckItemModel oldModel = Iterables.find(mCheckList, new Predicate<CheckItemModel>() {
                    @Override
                    public boolean apply(CheckItemModel checkItem) {
                        return checkItem.getId() == model.getId();
                    }
                }, null);

                if (oldModel == null) {
                    tempList.add(model);
                } else {
                    oldModel.setServerId(model.getServerId());
                    oldModel.setDone(model.isDone());
                    oldModel.setArchiveAt(model.getArchiveAt());
                    oldModel.setUnreadAttachments(model.getUnreadAttachments());
                    oldModel.setUnreadComments(model.getUnreadComments());
                    oldModel.setComments(model.getComments());
                    oldModel.setChildId(model.getChildId());

                    tempList.add(oldModel);
                }
            }

            //add check item model that have not from server (like just created)
            for (CheckItemModel checkItemModel : mCheckList) {
                // Items with an id of 0 or less have never been stored, so no row can match them.
                // They are appended after the cursor rows and then placed by sortCheckList.
                if (checkItemModel.getId() <= 0) {
                    tempList.add(checkItemModel);
                }
            }

            // Held items with a positive id that no longer appear in the cursor are dropped here.
            mCheckList.clear();
            mCheckList.addAll(tempList);
            sortCheckList();
            mCheckListRead = true;

            // Both dependent flags are reset because the set of items may have changed. Code 3 is
            // therefore sent here only for type 1 or new models; other types wait until
            // attachments and counters are read again.
            mCheckListAttachmentsRead = false;
            mCheckListCountersRead = false;
            if (isCheckListReady()) {
                notifyChange(3);
            }

            return this;
        }
    }

    /**
     * Puts undone items first, ordered by ascending sortable rank, then done items ordered by
     * archive time newest first, with ties broken by rank. Example: undone ranks 4 and 1 plus done
     * items archived at 100 and 200 give the order rank 1, rank 4, archived 200, archived 100.
     */
    private void sortCheckList() {
        Collections.sort(mCheckList, new Comparator<CheckItemModel>() {
            @Override
            public int compare(CheckItemModel lhs, CheckItemModel rhs) {
                int result;
                if (lhs.isDone() && rhs.isDone()) {
                    result = Longs.compare(lhs.getArchiveAt(), rhs.getArchiveAt());

                    if (result == 0) {
                        result = Ints.compare(lhs.getSortableRank(), rhs.getSortableRank());
                    } else {
                        //reverse sort archived items
                        result *= -1;
                    }
                } else if (lhs.isDone() && !rhs.isDone()) {
                    result = 1;
                } else if (!lhs.isDone() && rhs.isDone()) {
                    result = -1;
                } else {
                    result = Ints.compare(lhs.getSortableRank(), rhs.getSortableRank());
                }
                return result;
            }
        });
    }

    /**
     * Groups attachment rows by their attach_item_id column and gives each check item the list for
     * its own id. An item with no row gets null from the map rather than an empty list, and a null
     * or empty cursor gives every item null.
     */
    public ItemViewModel readCheckItemAttachments(Cursor cursor) {
        synchronized (mLock) {
            Map<Long, List<AttachModel>> attachedCheckModelMap = new HashMap<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("attach_item_id"));
                    AttachModel model = new AttachModel();
                    model.read(cursor);

                    List<AttachModel> models = attachedCheckModelMap.get(id);

                    if (models == null) {
                        List<AttachModel> attachModels = new ArrayList<>();
                        attachModels.add(model);
                        attachedCheckModelMap.put(id, attachModels);
                    } else {
                        models.add(model);
                    }
                } while (cursor.moveToNext());
            }

            for (CheckItemModel item : mCheckList) {
                item.setAttachments(attachedCheckModelMap.get(item.getId()));
            }

            mCheckListAttachmentsRead = true;
            if (isCheckListReady()) {
                notifyChange(3);
            }

            return this;
        }
    }

    /**
     * Counters are keyed by the row's _id and matched against each check item's child id, not its
     * own id. Reading starts from the cursor's current position, so a fresh cursor is read from
     * its first row. An item without a matching row gets 0 for both counts.
     */
    public ItemViewModel readCheckItemChecklistCounters(Cursor cursor) {
        synchronized (mLock) {
            Map<Long, Pair<Integer, Integer>> checklistCountersMap = new HashMap<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));

                    int doneChildCount = cursor.getInt(cursor.getColumnIndex("item_done_child_count"));
                    int activeChildCount = cursor.getInt(cursor.getColumnIndex("item_active_child_count"));

                    checklistCountersMap.put(id, new Pair<>(doneChildCount, activeChildCount));
                }
            }

            for (CheckItemModel item : mCheckList) {
                Pair<Integer, Integer> counters = checklistCountersMap.get(item.getChildId());
                item.setChecklistDoneChildCount((counters != null) ? counters.first : 0);
                item.setChecklistActiveChildCount((counters != null) ? counters.second : 0);
            }

            mCheckListCountersRead = true;
            if (isCheckListReady()) {
                notifyChange(3);
            }

            return this;
        }
    }

    /**
     * Type 1 needs only the item, collaborators and owner steps. Every other type also needs
     * attachments, checklist, checklist attachments and checklist counters. mItemNew makes the
     * result true regardless. Example: a type 2 model with every step read except counters is not
     * ready.
     */
    public boolean isReady() {
        synchronized (mLock) {
            boolean isCheckList = mType != 1;
            return mItemNew ||
                    ((!isCheckList || mAttachmentsRead) &&
                            (!isCheckList || mCheckListRead) &&
                            (!isCheckList || mCheckListAttachmentsRead) &&
                            (!isCheckList || mCheckListCountersRead) &&
                            mCollaborationsRead &&
                            mItemRead &&
                            mOwnerRead);
        }
    }

    /**
     * The same rule, limited to the three checklist flags. The three checklist reads can finish in
     * any order, and whichever completes the set sends code 3.
     */
    private boolean isCheckListReady() {
        synchronized (mLock) {
            boolean isCheckList = mType != 1;
            return mItemNew ||
                    ((!isCheckList || mCheckListRead) &&
                            (!isCheckList || mCheckListAttachmentsRead) &&
                            (!isCheckList || mCheckListCountersRead));
        }
    }

    @Override
    public void registerObserver(ModelObserver observer) {
        mObservableDelegate.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(ModelObserver observer) {
        mObservableDelegate.unregisterObserver(observer);
    }

    @Override
    public void unregisterAll() {
        mObservableDelegate.unregisterAll();
    }

    /**
     * Marks the model changed before notifying, and only when it is ready, so observers already
     * see isChanged true in their callback. Notifications sent while loading leave mChanged alone.
     */
    @Override
    public void notifyChange(int what, Object object) {
        if (isReady()) {
            setChanged(true);
        }
        mObservableDelegate.notifyChange(what, object);
    }

    /**
     * Leaves mChanged untouched; the read methods rely on this so loading is not taken for an
     * edit.
     */
    @Override
    public void notifyChange(int what) {
        mObservableDelegate.notifyChange(what);
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns a copy, so callers can iterate while the held list is merged or sorted. The check
     * items inside are the same objects.
     */
    public List<CheckItemModel> getCheckList() {
        return new ArrayList<>(mCheckList);
    }

    /**
     * Unlike getCheckList, these getters return the live lists, and changes made through them send
     * no notification.
     */
    public List<AttachModel> getWithPreview() {
        return mWithPreview;
    }

    public List<AttachModel> getReminders() {
        return mReminders;
    }

    public AttachModel getLogotype() {
        return mLogotype;
    }

    public AttachModel getBackground() {
        return mBackground;
    }

    public List<AttachModel> getAttachments() {
        return mAttachments;
    }

    public List<CollaborationModel> getCollaborators() {
        return mCollaborations;
    }

    /**
     * get all attachments
     */
    public List<AttachModel> getAllAttachmentModels() {
        // Builds a fresh list in the order with-preview, reminders, other attachments, then
        // logotype, background and mRto when each is set.
        List<AttachModel> models = new ArrayList<>();
        models.addAll(mWithPreview);
        models.addAll(mReminders);
        models.addAll(mAttachments);

        if (mLogotype != null) {
            models.add(mLogotype);
        }
        if (mBackground != null) {
            models.add(mBackground);
        }
        if (mRto != null) {
            models.add(mRto);
        }
        return models;
    }

    /**
     * get all attachments exclude logotype, background and rto
     */
    public List<AttachModel> getAllAttachments() {
        List<AttachModel> models = new ArrayList<>();
        models.addAll(mWithPreview);
        models.addAll(mReminders);
        models.addAll(mAttachments);
        return models;
    }

    /**
     * Returns the first type 12 entry in mAttachments only, or null.
     */
    public AttachModel getOriginalEmail() {
        for (AttachModel t : mAttachments) {
            if (t.getType() == 12) {
                return t;
            }
        }
        return null;
    }

    /**
     * isWithPreview and isReminder are checked before the type codes, so a model either of them
     * accepts never reaches the slot branches. Each branch sends its own code with the model as
     * payload.
     */
    public void addAttach(AttachModel model) {
        if (model.isWithPreview()) {
            mWithPreview.add(model);
            sortWithPreview();
            notifyChange(4, model);
        } else if (model.isReminder()) {
            mReminders.add(model);
            notifyChange(40, model);
        } else if (model.getType() == 22) {
            mLogotype = model;
            notifyChange(32, model);
        } else if (model.getType() == 23) {
            mBackground = model;
            notifyChange(33, model);
        } else if (model.getType() == 25) {
            // A second type 25 model does not replace the held one: only its eta is copied into
            // the held model's JSON data, so the other values there are kept. Code 43 still
            // carries the model passed in, not the held one.
            if (mRto == null) {
                mRto = model;
            } else {
                AttachmentModel.RtoData tempData = AttachmentModel.RtoData.fromJson(model.getData());
                AttachmentModel.RtoData data = AttachmentModel.RtoData.fromJson(mRto.getData());
                data.setEta(tempData.getEta());
                mRto.setData(data.toJson());
            }
            notifyChange(43, model);
        } else {
            mAttachments.add(model);
            notifyChange(8, model);
        }
    }

    /**
     * Finds the model by equals in the list chosen by the same checks addAttach uses, and notifies
     * only when it was present. The three slots are cleared through removeAttach(int) instead.
     */
    public void removeAttach(AttachModel model) {
        int index;
        if (model.isWithPreview()) {
            index = mWithPreview.indexOf(model);
            if (index >= 0) {
                mWithPreview.remove(model);
                sortWithPreview();
                notifyChange(6, model);
            }
        } else if (model.isReminder()) {
            index = mReminders.indexOf(model);
            if (index >= 0) {
                mReminders.remove(index);
                notifyChange(42, model);
            }
        } else {
            index = mAttachments.indexOf(model);
            if (index >= 0) {
                mAttachments.remove(model);
                notifyChange(7, model);
            }
        }
    }

    /**
     * remove attach by type
     */
    public void removeAttach(int type) {
        // Handles only 22, 23 and 25; any other type is ignored without a notification.
        switch (type) {
            case 22: {
                mLogotype = null;
                notifyChange(32);
                break;
            }
            case 23: {
                mBackground = null;
                notifyChange(33);
                break;
            }
            case 25: {
                mRto = null;
                notifyChange(43);
                break;
            }
        }
    }

    /**
     * Replaces only reminders (type 9), at the same index, so their order is kept. Other types, or
     * models not held, do nothing.
     */
    public void updateAttach(AttachModel oldModel, AttachModel newModel) {
        if (oldModel.getType() == 9) {
            int index = mReminders.indexOf(oldModel);
            if (index >= 0) {
                mReminders.remove(index);
                mReminders.add(index, newModel);
                notifyChange(41, newModel);
            }
        }
    }

    /**
     * The new item gets a rank one above the highest current rank, or 0 for an empty list, and the
     * list is then re-sorted, so the index matters only until sortCheckList runs. Example: ranks
     * 0, 3 and 5 give the new item rank 6, which places an undone item after every other undone
     * item and before the done ones.
     */
    public void addCheckModel(int index, CheckItemModel checkItemModel) {
        int maxPriority = 0;
        if (!mCheckList.isEmpty()) {
            maxPriority = Collections.max(mCheckList, new Comparator<CheckItemModel>() {
                @Override
                public int compare(CheckItemModel lhs, CheckItemModel rhs) {
                    return Ints.compare(lhs.getSortableRank(), rhs.getSortableRank());
                }
            }).getSortableRank() + 1;
        }

        // An item without an owner is credited to the current profile.
        if (checkItemModel.getOwnerId() <= 0) {
            checkItemModel.setOwnerId(ProfileListsModel.getInstance().getProfileId());
        }

        checkItemModel.setSortableRank(maxPriority);
        // The index is clamped to the list size, so a too-large index appends instead of throwing;
        // a negative index still throws.
        mCheckList.add(Math.min(index, mCheckList.size()), checkItemModel);
        sortCheckList();
        notifyChange(9, checkItemModel);
    }

    /**
     * No rank, clamping or sorting happens here, so the index must lie between 0 and the list
     * size.
     */
    public void addCheckModelEnhanced(int index, CheckItemModel checkItemModel) {
        mCheckList.add(index, checkItemModel);
        notifyChange(34, checkItemModel);
    }

    public void addTemplate(int index, CheckItemModel checkItemModel) {
        mCheckList.add(index, checkItemModel);
        notifyChange(35, checkItemModel);
    }

    /**
     * Items not in the list are ignored. Checking stamps the archive time with the current millis,
     * which sortCheckList uses to order done items; unchecking resets it to 0. The completed-by
     * assign is created, refreshed or deleted to match. The list itself is not re-sorted here.
     */
    public void checkChange(CheckItemModel model, boolean isChecked) {
        int index = mCheckList.indexOf(model);
        if (index >= 0) {
            model.setDone(isChecked);
            model.setArchiveAt(isChecked ? DateTime.now().getMillis() : 0);
            AttachModel assign = model.getAssign();

            if (isChecked) {
                if (assign == null) {
                    assign = AttachmentHelper.makeCompletedByAssign();
                    model.setAssign(assign);
                } else {
                    AttachmentHelper.updateCompletedByAssign(assign);
                }
            } else if (assign != null) {
                AttachmentHelper.deleteCompletedByAssign(assign);
            }

            notifyChange(11, model);
        }
    }

    public void removeCheck(CheckItemModel checkItemModel) {
        removeCheck(checkItemModel, true);
    }

    /**
     * remove empty item
     */
    public void removeCheck(CheckItemModel checkItemModel, boolean removeEmpty) {
        // With removeEmpty false, an item whose trimmed text is empty is kept. The one-argument
        // overload passes true and removes any item.
        if (removeEmpty || !TextUtils.isEmpty(Strings.trim(checkItemModel.getText()))) {
            int index = mCheckList.indexOf(checkItemModel);
            if (index >= 0) {
                mCheckList.remove(index);
                // The list is never left empty here: removing the last item adds a placeholder
                // item with a resource string, owned by the current profile, and sends code 47
                // instead of 10.
                if (!mCheckList.isEmpty()) {
                    notifyChange(10, checkItemModel);
                } else {
                    CheckItemModel newItem = new CheckItemModel(AppManager.getString(2131296770));
                    newItem.setOwnerId(ProfileListsModel.getInstance().getProfileId());
                    mCheckList.add(newItem);
                    notifyChange(47, newItem);
                }
            }
        }
    }

    /**
     * Both positions must be valid indices or Collections.swap throws. The pair of positions is
     * the payload.
     */
    public void swapCheck(int fromPos, int toPos) {
        Collections.swap(mCheckList, fromPos, toPos);
        notifyChange(24, new Pair<>(fromPos, toPos));
    }


    /**
     * A non-null value goes through addAttach, which merges only the eta into an existing one;
     * null clears the slot. updateLogotype and updateBackground follow the same pattern for their
     * slots.
     */
    public void updateRto(AttachModel rto) {
        if (rto != null) {
            addAttach(rto);
        } else {
            removeAttach(25);
        }
    }

    public void updateLogotype(AttachModel logotype) {
        if (logotype != null) {
            addAttach(logotype);
        } else {
            removeAttach(22);
        }
    }

    public void updateBackground(AttachModel background) {
        if (background != null) {
            addAttach(background);
        } else {
            removeAttach(23);
        }
    }

    public void removeCollaboration(CollaborationModel model) {
        int index = mCollaborations.indexOf(model);
        if (index >= 0) {
            mCollaborations.remove(index);
            notifyChange(21, model);
        }
    }

    public boolean isAttachesEmpty() {
        return mAttachments.isEmpty() && mReminders.isEmpty() && mWithPreview.isEmpty() &&
                mLogotype == null && mBackground == null && mRto == null;
    }

    /**
     * Protected means a non-empty password string; a hash alone does not count.
     */
    public boolean isProtected() {
        return !TextUtils.isEmpty(mPassword);
    }

    public String getPasswordHash() {
        return mPasswordHash;
    }

    /**
     * Derived from the current collaborator list, so it can differ from isSharedStatus after
     * setIsShared.
     */
    public boolean isShared() {
        return !getCollaborators().isEmpty();
    }

    public boolean isItemRead() {
        return mItemRead;
    }

    public boolean isCheckListRead() {
        return mCheckListRead;
    }

    /**
     * set isReady()
     */
    public void setReady(boolean ready) {
        // Sets the item and collaborator flags to the argument but sets mOwnerRead to true in
        // every case. The attachment and checklist flags are untouched, so for types other than 1
        // isReady still waits on them.
        mCollaborationsRead = ready;
        mItemRead = ready;
        mOwnerRead = true;
    }

    public boolean isRequestFocus() {
        return requestFocus;
    }

    public void setRequestFocus(boolean requestFocus, boolean notify) {
        this.requestFocus = requestFocus;
        if (notify) {
            notifyChange(23, this);
        }
    }

    /**
     * The cursor must not be null. If it has no row, the previous profile stays, yet the owner
     * step still counts as read.
     */
    public void readOwner(Cursor ownerProfile) {
        if (ownerProfile.moveToFirst()) {
            mOwnerProfile = new ProfileViewModel();
            mOwnerProfile.read(ownerProfile);
        }
        mOwnerRead = true;
    }

    public ProfileViewModel getOwnerProfile() {
        return mOwnerProfile;
    }

    /**
     * Puts type 10 attachments ahead of the others in mWithPreview.
     */
    private void sortWithPreview() {
        Collections.sort(mWithPreview, new Comparator<AttachModel>() {
            @Override
            public int compare(AttachModel lhs, AttachModel rhs) {
                return (lhs.getType() == 10) ? -1 : 1;
            }
        });
    }

    public void setRootParentId(long rootParentId) {
        mRootParentId = rootParentId;
    }

    /**
     * Compares both the item and its root parent against the account trash id, and also requires
     * the item to be not done.
     */
    public boolean isNewAvailable() {
        return mId != AppManager.getInstance().getAccount().getTrashId() && !mDone && mRootParentId != AppManager.getInstance().getAccount().getTrashId();
    }

    public long getRootParentId() {
        return mRootParentId;
    }

    /**
     * Requires bit 1 of mPermission and a share permission other than 3.
     */
    public boolean isCanEdit() {
        return mSharePermission != 3 && canEdit();
    }

    public int getSharePermission() {
        return mSharePermission;
    }

    public void setSharePermission(int sharePermission) {
        mSharePermission = sharePermission;
    }

    /**
     * Builds a separate share model from the current fields. Its can-share flag comes from
     * isCanEdit, not from canShare.
     */
    public ItemShareModel getShareModel() {
        ItemShareModel model = new ItemShareModel();
        model.setId(mId);
        model.setServerId(mServerId);
        model.setParentId(mParentId);
        model.setParentServerId(mParentServerId);
        model.setShareStatus(mShareStatus);
        model.setOwnerId(mOwnerId);
        model.setName(mName);
        model.setContent(mContent);
        model.setCanShare(isCanEdit());
        model.setPublishLink(mPublishLink);
        model.setPublishText(mPublishText);
        model.setPublishExpiredAt(mPublishExpiredAt);
        model.setPublishEnabled(mPublishEnabled);
        model.setPublishDownloadable(mPublishDownloadable);
        model.setColor(mColor);
        return model;
    }

    /**
     * Announces checklist edits with code 3 through the one-argument form, so mChanged is not set
     * here.
     */
    public void setCheckListChanged() {
        notifyChange(3);
    }

    /**
     * An unsaved item (id 0 or less) counts as the user's own whatever its owner id.
     */
    public boolean isMine() {
        return mId <= 0 || mOwnerId == ProfileListsModel.getInstance().getProfileId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor field for field; mPlainPassword and the observers are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mServerId);
        dest.writeLong(mCreatedAt);
        dest.writeLong(mUpdatedAt);
        dest.writeLong(mParentId);
        dest.writeLong(mParentServerId);
        dest.writeInt(mShareStatus);
        dest.writeInt(mSharePermission);
        dest.writeLong(mOwnerId);
        dest.writeString(mName);
        dest.writeString(mTitle);
        TextUtils.writeToParcel(mContent, dest, flags);
        dest.writeFloat(mLatitude);
        dest.writeFloat(mLongitude);
        dest.writeByte((byte) (mRoot ? 1 : 0));
        dest.writeByte((byte) (mDone ? 1 : 0));
        dest.writeByte((byte) (mPrioritized ? 1 : 0));
        dest.writeByte((byte) (mIsShared ? 1 : 0));
        dest.writeLong(mPrioritizedAt);
        dest.writeLong(mArchiveAt);
        dest.writeString(mPassword);
        dest.writeString(mPasswordHash);
        dest.writeInt(mType);
        dest.writeString(mPath);
        dest.writeInt(mLevel);
        dest.writeInt(mStatus);
        dest.writeString(mPublishLink);
        dest.writeString(mPublishText);
        dest.writeLong(mPublishExpiredAt);
        dest.writeInt(mPublishEnabled ? 1 : 0);
        dest.writeInt(mPublishDownloadable ? 1 : 0);
        dest.writeInt(mColor);
        dest.writeTypedList(mCollaborations);
        dest.writeTypedList(mReminders);
        dest.writeTypedList(mAttachments);
        dest.writeTypedList(mWithPreview);
        dest.writeTypedList(mCheckList);
        dest.writeParcelable(mUserCollaboration, flags);
        dest.writeParcelable(mOwnerProfile, flags);
        dest.writeParcelable(mLogotype, flags);
        dest.writeParcelable(mBackground, flags);
        dest.writeParcelable(mRto, flags);
        dest.writeByte((byte) (mItemNew ? 1 : 0));
        dest.writeByte((byte) (mChanged ? 1 : 0));
        dest.writeByte((byte) (mItemRead ? 1 : 0));
        dest.writeByte((byte) (mAttachmentsRead ? 1 : 0));
        dest.writeByte((byte) (mCheckListRead ? 1 : 0));
        dest.writeByte((byte) (mCheckListAttachmentsRead ? 1 : 0));
        dest.writeByte((byte) (mCheckListCountersRead ? 1 : 0));
        dest.writeByte((byte) (mCollaborationsRead ? 1 : 0));
        dest.writeByte((byte) (mOwnerRead ? 1 : 0));
        dest.writeByte((byte) (requestFocus ? 1 : 0));
        dest.writeLong(mRootParentId);
        dest.writeByte((byte) (mEnhanced ? 1 : 0));
        dest.writeByte((byte) (mTemplate ? 1 : 0));
        dest.writeByte((byte) (mGdlEnabled ? 1 : 0));
        dest.writeByte((byte) (mContentEditable ? 1 : 0));
        dest.writeInt(mPermission);
        dest.writeInt(mLocalPermission);
        dest.writeInt(mSyncLocalPermission);
    }

    /**
     * check if all checklist items are done
     */
    public boolean isComplete() {
        // An empty checklist counts as complete.
        for(CheckItemModel model :mCheckList) {
            if(!model.isDone()) {
                return false;
            }
        }
        return true;
    }

    public AttachModel getRto() {
        return mRto;
    }

    public boolean hasRto() {
        return mRto != null;
    }

    /**
     * Returns the logged seconds plus, when a last-unchecked time is set, the seconds elapsed
     * since that time. Example: logged 120 with a last unchecked time 30,000 ms ago gives 120 + 30
     * = 150. A time in the future adds 0 because of the max.
     */
    public int getRtoLogged() {
        int logged = 0;
        if (mRto != null) {
            AttachmentModel.RtoData tempData = AttachmentModel.RtoData.fromJson(mRto.getData());
            logged = tempData.getLogged();
            long lastUncheckedDatetime = tempData.getLastUncheckedDatetime();
            if (lastUncheckedDatetime > 0) {
                logged += Math.max((int)((new Date().getTime() - lastUncheckedDatetime) / 1000), 0);
            }
        }
        return logged;
    }

    public int getRtoEta() {
        return (mRto != null) ? AttachmentModel.RtoData.fromJson(mRto.getData()).getEta() : 0;
    }

    /**
     * A positive eta builds an attachment with AttachmentHelper.makeRto from the content text, or
     * an empty string when content is null, and passes it to addAttach, which only updates the eta
     * when one is already held. An eta of 0 or less removes the slot.
     */
    public void setRtoEta(int eta) {
        AttachModel attachModel = null;
        if (eta > 0) {
            attachModel = AttachmentHelper.makeRto(eta, (getContent() != null) ? getContent().toString() : "");
        }
        if (attachModel != null) {
            addAttach(attachModel);
        } else {
            removeAttach(25);
        }
    }

    /**
     * check if has not empty check items
     */
    public boolean hasNotEmptyCheckItems() {
        // Returns true if any item has non-empty text; whitespace counts as text here, unlike in
        // removeCheck.
        for (CheckItemModel model : mCheckList) {
            if (!TextUtils.isEmpty(model.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each can* test reads one bit of mPermission: 1, 2, 4, 8 and 0x10. Example: a value of 5
     * passes canEdit and canShare only.
     */
    public boolean canEdit() {
        return (mPermission & 1) > 0;
    }

    public boolean canDelete() {
        return (mPermission & 2) > 0;
    }

    public boolean canShare() {
        return (mPermission & 4) > 0;
    }

    public boolean canMove() {
        return (mPermission & 8) > 0;
    }

    public boolean canCopy() {
        return (mPermission & 0x10) > 0;
    }

    public boolean isCompanyItem() {
        return mRootParentId == -104L;
    }

    /**
     * Existing type 10 entries are removed silently first, so only one remains and observers get a
     * single code 8.
     */
    public void addLocation(AttachModel attachModel) {
        removeLocation(false);
        mAttachments.add(attachModel);
        notifyChange(8, attachModel);
    }

    public void removeLocation() {
        removeLocation(true);
    }

    /**
     * Removes every type 10 entry. Code 7 is sent whenever notify is set, even if nothing was
     * removed.
     */
    private void removeLocation(boolean notify) {
        Iterator<AttachModel> iterator = mAttachments.iterator();
        while (iterator.hasNext()) {
            AttachModel model = iterator.next();
            if (model.getType() == 10) {
                iterator.remove();
            }
        }
        if (notify) {
            notifyChange(7);
        }
    }

    public AttachModel getLocation() {
        for (AttachModel t : mAttachments) {
            if (t.getType() == 10) {
                return t;
            }
        }
        return null;
    }

    /**
     * isCanEdit already includes canEdit; the item must also be neither done nor root.
     */
    public boolean isProtectEnabled() {
        return isCanEdit() && canEdit() && !isDone() && !isRoot();
    }

    /**
     * remove empty check items
     *
     * @return model with removed check items items
     */
    public ItemViewModel removeEmptyCheckItems() {
        // Uses an untrimmed emptiness test, so whitespace-only items stay. No notification is
        // sent.
        Iterator<CheckItemModel> iterator = mCheckList.iterator();
        while (iterator.hasNext()) {
            CheckItemModel model = iterator.next();
            if (TextUtils.isEmpty(model.getText())) {
                iterator.remove();
            }
        }
        return this;
    }

    /**
     * Groups undone check items that have a positive role server id by that id. The first item of
     * each role supplies the owner and assign, and every item adds its own id. Returns the values
     * view of the map; done items and items without a role are left out.
     */
    public Collection<AssignRoleViewModel> getAssignRoles() {
        Map<Long, AssignRoleViewModel> map = new HashMap<>();
        for (CheckItemModel model : mCheckList) {
            if (model.getRoleServerId() > 0 && !model.isDone()) {
                AssignRoleViewModel viewModel = map.get(model.getRoleServerId());
                if (viewModel == null) {
                    viewModel = new AssignRoleViewModel(model.getRoleServerId(), model.getOwnerId(), model.getAssign());
                }
                viewModel.addItemId(model.getId());
                map.put(model.getRoleServerId(), viewModel);
            }
        }

        return map.values();
    }

}
