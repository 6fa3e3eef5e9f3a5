/*
 * Holds the sharing-related state of one item and tells registered observers when parts of it
 * change. readItem fills the item fields from the first row of a cursor, and readCollaborators
 * replaces the collaborator list from every row of another cursor. Each ends by sending a change
 * notification through an ObservableModelImpl delegate. Of the setters, only setName, setColor and
 * setShareEmails notify; the rest change fields silently, so observers learn of those changes only
 * through a later notification.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;

import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;

import java.util.ArrayList;
import java.util.List;

public class ItemShareModel implements ObservableModel {
    /**
     * Set by readCollaborators: true when at least one collaborator row was read.
     */
    private boolean mIsShared;
    /**
     * Becomes true after the first readCollaborators call, even if the cursor had no rows.
     */
    private boolean mCollaborationsRead;

    public int getType() {
        return mType;
    }

    /**
     * Every observer method below forwards to this delegate, which receives this model at
     * construction.
     */
    private final ObservableModel mObservableDelegate = new ObservableModelImpl(this);

    private long mOwnerId;
    private long mId;
    private long mParentId;
    private long mServerId;

    /**
     * Returns the live list, so changes made by callers bypass the notification that
     * setShareEmails sends.
     */
    public List<InviteModel> getShareEmails() {
        return mShareEmails;
    }

    /**
     * Replaces the old entries by copying the given ones into the model's own list. A null
     * argument makes addAll throw after the list has already been cleared.
     */
    public void setShareEmails(List<InviteModel> shareEmail) {
        mShareEmails.clear();
        mShareEmails.addAll(shareEmail);
        notifyChange(22, this);
    }

    /**
     * Created once and afterwards only cleared and refilled, so references handed out by
     * getShareEmails stay current.
     */
    private List<InviteModel> mShareEmails = new ArrayList<>();
    private long mParentServerId;
    private String mPublishLink;
    private String mPublishText;
    private long mPublishExpiredAt;
    private boolean mPublishEnabled;
    /**
     * Defaults to true until readItem loads the stored value.
     */
    private boolean mPublishDownloadable = true;
    private int mShareStatus;
    private int mColor;
    private String mName;
    private CharSequence mContent;
    private long mExpiresAt;
    private boolean mCanShare;
    private int mPermission;
    private String mComment;
    private int mType;
    private boolean mGdl;
    private boolean mTemplate;

    private ArrayList<CollaborationModel> mCollaborations = new ArrayList<>();

    public long getId() {
        return mId;
    }

    public long getParentServerId() {
        return mParentServerId;
    }

    public void setParentServerId(long parentServerId) {
        mParentServerId = parentServerId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;

        notifyChange(1, this);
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

    public void setShareStatus(int shareStatus) {
        mShareStatus = shareStatus;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(long ownerId) {
        mOwnerId = ownerId;
    }

    /**
     * Sets the item's content.
     */
    public void setContent(CharSequence content) {
        mContent = content;
    }

    public String getPublishLink() {
        return mPublishLink;
    }

    public void setPublishLink(String publishLink) {
        mPublishLink = publishLink;
    }

    public void setPublishText(String publishText) {
        mPublishText = publishText;
    }

    public long getPublishExpiredAt() {
        return mPublishExpiredAt;
    }

    public void setPublishExpiredAt(long publishExpiredAt) {
        mPublishExpiredAt = publishExpiredAt;
    }

    public boolean isPublishEnabled() {
        return mPublishEnabled;
    }

    public void setPublishEnabled(boolean publishEnabled) {
        mPublishEnabled = publishEnabled;
    }

    public boolean isPublishDownloadable() {
        return mPublishDownloadable;
    }

    public void setPublishDownloadable(boolean publishDownloadable) {
        mPublishDownloadable = publishDownloadable;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;

        // Unlike setName, which sends this model, this passes the new colour value as the payload.
        notifyChange(17, color);
    }

    public long getExpiresAt() {
        return mExpiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.mExpiresAt = expiresAt;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public int getPermission() {
        return mPermission;
    }

    public void setPermission(int permission) {
        mPermission = permission;
    }

    public boolean isCanShare() {
        return mCanShare;
    }

    public void setCanShare(boolean canShare) {
        mCanShare = canShare;
    }

    public boolean isGdl() {
        return mGdl;
    }

    public boolean isTemplate() {
        return mTemplate;
    }

    public ItemShareModel readItem(Cursor cursor) {
        // Moves the cursor to its first row, and only that row is read. A null or empty cursor
        // throws before any field changes.
        if (cursor == null || !cursor.moveToFirst()) {
            throw new IllegalArgumentException("Empty cursor on item");
        }

        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mServerId = cursor.getLong(cursor.getColumnIndex("item_server_id"));
        mParentId = cursor.getLong(cursor.getColumnIndex("item_parent_id"));
        mParentServerId = cursor.getLong(cursor.getColumnIndex("item_server_parent_id"));
        mShareStatus = cursor.getInt(cursor.getColumnIndex("item_share_status"));
        mOwnerId = cursor.getLong(cursor.getColumnIndex("item_owner_id"));
        mName = cursor.getString(cursor.getColumnIndex("item_name"));
        mContent = cursor.getString(cursor.getColumnIndex("item_content"));
        mPublishLink = cursor.getString(cursor.getColumnIndex("item_publish_link"));
        mPublishText = cursor.getString(cursor.getColumnIndex("item_publish_text"));
        mPublishExpiredAt = cursor.getLong(cursor.getColumnIndex("item_publish_expired_at"));
        // Flag columns count as true only when they hold exactly 1; any other value, such as 2,
        // reads as false.
        mPublishEnabled = cursor.getInt(cursor.getColumnIndex("item_publish_enabled")) == 1;
        mPublishDownloadable = cursor.getInt(cursor.getColumnIndex("item_publish_downloadable")) == 1;
        mColor = cursor.getInt(cursor.getColumnIndex("item_color"));
        // mCanShare is derived from item_permission rather than stored directly, and mPermission
        // itself is left as it was. mExpiresAt and mComment are not loaded here either.
        mCanShare = cursor.getInt(cursor.getColumnIndex("item_permission")) != 3;
        mType = cursor.getInt(cursor.getColumnIndex("item_type"));
        mGdl = cursor.getInt(cursor.getColumnIndex(("item_enhanced"))) == 1;
        mTemplate = cursor.getInt(cursor.getColumnIndex("item_template")) == 1;

        // Observers get a single notification for the whole reload.
        notifyChange(0);

        return this;
    }

    public ItemShareModel readCollaborators(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("null cursor on checklist");
        }

        // Clearing first means a cursor with no rows leaves the list empty and the item marked as
        // not shared.
        mCollaborations.clear();
        if (cursor.moveToFirst()) {
            do {
                // Each row becomes a new CollaborationModel, which reads its own columns from the
                // cursor at its current position.
                CollaborationModel model = new CollaborationModel();
                model.read(cursor);
                mCollaborations.add(model);
            } while (cursor.moveToNext());
        }
        mCollaborationsRead = true;
        mIsShared = !mCollaborations.isEmpty();

        notifyChange(2);

        return this;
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

    @Override
    public void notifyChange(int serial, Object object) {
        mObservableDelegate.notifyChange(serial, object);
    }

    @Override
    public void notifyChange(int serial) {
        mObservableDelegate.notifyChange(serial);
    }

    public String getName() {
        return mName;
    }

    public List<CollaborationModel> getCollaborators() {
        // Returns the internal list itself, so callers see later reloads, and their own changes
        // happen without any notification.
        return mCollaborations;
    }
}
