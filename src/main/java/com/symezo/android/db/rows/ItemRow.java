/*
 * Represents one item that can have a parent: local and server ids for itself and its parent, a
 * path and level, content, done, archive and priority state, a password, publishing and
 * collaboration settings, counters and permission values. asContentValues writes these to "item_"
 * columns after the sync base class's values. It skips ids and coordinates that are zero and
 * derives a lowercase search column from name and content. read restores every persisted field
 * from the same columns. Each sync* method tests one bit of the inherited mSync, while a separate
 * int carries the local-permission sync bit.
 */
package com.symezo.android.db.rows;

import android.content.ContentValues;
import android.database.Cursor;

import com.symezo.android.db.rows.base.SyncRow;
import com.symezo.android.utils.Strings;

import org.joda.time.DateTime;

public class ItemRow extends SyncRow {

    /**
     * Server-side id, where 0 means none and the value is then left out of asContentValues.
     */
    private long mServerId;
    private long mServerParentId;
    /**
     * Local parent id, which like the server ids is written only when positive.
     */
    private long mParentId;
    private int mCollaborateStatus;
    private long mOwnerId;

    private int mSortableRank;

    private String mName;
    private String mContent;
    private String mContentList;
    private String mPath;
    private int mLevel;
    private int mType;
    /**
     * Coordinates are floats, and 0 counts as unset when writing, so asContentValues never writes
     * a coordinate of exactly 0.
     */
    private float mLatitude;
    private float mLongitude;

    private boolean mRoot;
    private boolean mDone;
    private long mArchiveAt;
    private boolean mPrioritized;
    private long mPrioritizedAt;

    private String mPassword;
    private String mPasswordHash;

    private String mPublishLink;
    private String mPublishText;
    private long mPublishExpiredAt;
    private boolean mPublishEnabled;
    /**
     * Defaults to true on a new row, but read replaces it with whatever the column holds.
     */
    private boolean mPublishDownloadable = true;
    /**
     * Held only in memory, because neither asContentValues nor read touches it.
     */
    private boolean mFullUpdate;

    private long mCollaborateExpiresAt;
    private String mCollaborateComment;
    private int mCollaboratePermission;

    private boolean mEnhanced;
    private boolean mTemplate;
    /**
     * Has only a setter here, and is persisted through the "item_status" column.
     */
    private int mItemStatus;

    private int mUnreadAttachments;
    private int mUnreadComments;
    private int mComments;
    private int mColor;

    /**
     * Both start at -1, so asContentValues writes -1 for either one that was never set or read.
     */
    private int mPermission = -1;
    private int mLocalPermission = -1;
    /**
     * Kept apart from mSync, and only its bit 0x8000 is tested, by syncLocalPermissionInfo.
     */
    private int mSyncLocalPermission;

    /**
     * The value covers every mask tested below, 0x1 through 0x4000, so each mSync-based check
     * returns true on a new row. syncLocalPermissionInfo still returns false, because
     * mSyncLocalPermission starts at 0.
     */
    public ItemRow() {
        // all sync flags set
        mSync = 1073741823L;
    }

    /**
     * Each method masks one bit of the long mSync, and a positive mask makes > 0 a plain bit test.
     * For example, mSync = 0x42 makes syncType (0x40) and syncDone (0x2) true and every other
     * check false.
     */
    public boolean syncType() { return (mSync & 0x40L) > 0; }
    public boolean syncDone() { return (mSync & 2L) > 0; }
    public boolean syncPriority() { return (mSync & 1L) > 0; }
    public boolean syncCollaborateStatus() { return (mSync & 4L) > 0; }
    public boolean syncParent() { return (mSync & 0x20L) > 0; }
    public boolean syncContent() { return (mSync & 0x100L) > 0; }
    public boolean syncPassword() { return (mSync & 8L) > 0; }
    public boolean syncRank() { return (mSync & 0x200L) > 0; }
    public boolean syncPublish() { return (mSync & 0x10L) > 0; }
    public boolean syncUpdated() { return (mSync & 0x400L) > 0; }
    public boolean syncColor() { return (mSync & 0x800L) > 0; }
    public boolean syncEnhanced() { return (mSync & 0x1000L) > 0; }
    public boolean syncUnread() { return (mSync & 0x4000L) > 0; }
    /**
     * Reads mSyncLocalPermission, not mSync, so a value of 0x8000 gives true and 0x7FFF gives
     * false.
     */
    public boolean syncLocalPermissionInfo() { return (mSyncLocalPermission & 0x8000) > 0; }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public boolean isRoot() {
        return mRoot;
    }

    public void setRoot(boolean root) {
        mRoot = root;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public boolean isDone() {
        return mDone;
    }

    public void setDone(boolean done) {
        mDone = done;
    }

    public long getArchiveAt() {
        return mArchiveAt;
    }

    public void setArchiveAt(long archiveAt) {
        mArchiveAt = archiveAt;
    }

    public long getServerId() {
        return mServerId;
    }

    public void setServerId(long serverId) {
        mServerId = serverId;
    }

    public long getServerParentId() {
        return mServerParentId;
    }

    public void setServerParentId(long serverParentId) {
        mServerParentId = serverParentId;
    }

    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    public int getCollaborateStatus() {
        return mCollaborateStatus;
    }

    public void setCollaborateStatus(int status) {
        mCollaborateStatus = status;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(long ownerId) {
        mOwnerId = ownerId;
    }

    public int getSortableRank() {
        return mSortableRank;
    }

    public void setSortableRank(int sortableRank) {
        mSortableRank = sortableRank;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setLatitude(float latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(float longitude) {
        mLongitude = longitude;
    }

    public boolean isPrioritized() {
        return mPrioritized;
    }

    /**
     * Sets the flag and its time together. (false, 500) stores 0, (true, 0) or a negative time
     * stores the current time, and (true, 500) keeps 500. Through this setter, a prioritized row
     * gets a positive time and an unprioritized one gets 0.
     */
    public void setPrioritized(boolean prioritized, long prioritizedAt) {
        mPrioritized = prioritized;
        if (!mPrioritized) {
            prioritizedAt = 0;
        } else if (prioritizedAt <= 0) {
            // Joda-Time's current instant as epoch milliseconds.
            prioritizedAt = DateTime.now().getMillis();
        }
        mPrioritizedAt = prioritizedAt;
    }

    public long getPrioritizedAt() {
        return mPrioritizedAt;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPasswordHash() {
        return mPasswordHash;
    }

    public void setPasswordHash(String passwordHash) {
        mPasswordHash = passwordHash;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPublishLink() {
        return mPublishLink;
    }

    public void setPublishLink(String publishLink) {
        mPublishLink = publishLink;
    }

    public String getPublishText() {
        return mPublishText;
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

    public boolean isFullUpdate() {
        return mFullUpdate;
    }

    public void setFullUpdate(boolean fullUpdate) {
        mFullUpdate = fullUpdate;
    }

    public String getContentList() {
        return mContentList;
    }

    public void setContentList(String contentList) {
        mContentList = contentList;
    }

    public long getCollaborateExpiresAt() {
        return mCollaborateExpiresAt;
    }

    public void setCollaborateExpiresAt(long collaborateExpiresAt) {
        mCollaborateExpiresAt = collaborateExpiresAt;
    }

    public String getCollaborateComment() {
        return mCollaborateComment;
    }

    public void setCollaborateComment(String comment) {
        mCollaborateComment = comment;
    }

    public int getCollaboratePermission() {
        return mCollaboratePermission;
    }

    public void setCollaboratePermission(int collaboratePermission) {
        mCollaboratePermission = collaboratePermission;
    }

    public boolean isEnhanced() {
        return mEnhanced;
    }

    public void setEnhanced(boolean enhanced) {
        mEnhanced = enhanced;
    }

    public boolean isTemplate() {
        return mTemplate;
    }

    /**
     * Turning template on also forces enhanced on, while turning it off leaves enhanced as it was.
     */
    public void setTemplate(boolean template) {
        mTemplate = template;
        if (template) {
            mEnhanced = true;
        }
    }

    public void setItemStatus(int status) {
        mItemStatus = status;
    }

    public int getUnreadAttachments() {
        return mUnreadAttachments;
    }

    public void setUnreadAttachments(int unreadAttachments) {
        mUnreadAttachments = unreadAttachments;
    }

    public int getUnreadComments() {
        return mUnreadComments;
    }

    public void setUnreadComments(int unreadComments) {
        mUnreadComments = unreadComments;
    }

    public int getComments() {
        return mComments;
    }

    public void setComments(int comments) {
        mComments = comments;
    }

    public void setPermission(int permission) {
        mPermission = permission;
    }

    public void setLocalPermission(int localPermission) {
        mLocalPermission = localPermission;
    }

    public void setSyncLocalPermission(int syncLocalPermission) {
        mSyncLocalPermission = syncLocalPermission;
    }

    @Override
    public ContentValues asContentValues() {
        // Base values go in first, and every key here must match the column name that read uses.
        ContentValues cv = super.asContentValues();
        cv.put("item_color", mColor);
        // Root, done and prioritized go in as Boolean objects, while later flags are written as
        // explicit 1 or 0. read treats each flag as true only when the stored int equals 1.
        cv.put("item_root", mRoot);
        cv.put("item_path", mPath);
        cv.put("item_level", mLevel);
        cv.put("item_content_list", mContentList);
        // Ids of 0 or less are omitted, so an update with these values keeps the stored column
        // instead of clearing it.
        if (mServerId > 0) {
            cv.put("item_server_id", mServerId);
        }
        if (mOwnerId > 0) {
            cv.put("item_owner_id", mOwnerId);
        }
        if (mServerParentId > 0) {
            cv.put("item_server_parent_id", mServerParentId);
        }
        if (mParentId > 0) {
            cv.put("item_parent_id", mParentId);
        }
        cv.put("item_type", mType);
        cv.put("item_name", mName);
        cv.put("item_content", mContent);
        // Joins name and content with no separator, and null content counts as empty. For example,
        // name "Buy" and content "Milk" give "BuyMilk", which goes through Strings.trim and then
        // toLowerCase to form the stored value.
        cv.put("item_search", Strings.trim(mName + (mContent == null ? "" : mContent)).toLowerCase());
        cv.put("item_done", mDone);
        cv.put("item_archive_at", mArchiveAt);
        // The field maps to "item_share_status", a key that differs from its name, and read uses
        // the same key.
        cv.put("item_share_status", mCollaborateStatus);
        cv.put("item_sortable_rank", mSortableRank);
        // Compares exactly with 0, so any nonzero value, however small, is written.
        if (mLatitude != 0) {
            cv.put("item_latitude", mLatitude);
        }
        if (mLongitude != 0) {
            cv.put("item_longitude", mLongitude);
        }
        cv.put("item_prioritized", mPrioritized);
        cv.put("item_prioritized_at", mPrioritizedAt);
        cv.put("item_password", mPassword);
        cv.put("item_password_hash", mPasswordHash);
        cv.put("item_publish_link", mPublishLink);
        cv.put("item_publish_text", mPublishText);
        cv.put("item_publish_expired_at", mPublishExpiredAt);
        // Writes an explicit 1 or 0 to match the == 1 test in read.
        cv.put("item_publish_enabled", mPublishEnabled ? 1 : 0);
        cv.put("item_publish_downloadable", mPublishDownloadable ? 1 : 0);
        // Collaboration fields use keys without "collaborate" in them, and read mirrors these
        // names.
        cv.put("item_expires_at", mCollaborateExpiresAt);
        cv.put("item_comment", mCollaborateComment);
        cv.put("item_permission", mCollaboratePermission);
        cv.put("item_enhanced", mEnhanced ? 1 : 0);
        cv.put("item_template", mTemplate ? 1 : 0);
        cv.put("item_status", mItemStatus);
        cv.put("item_unread_attachments", mUnreadAttachments);
        cv.put("item_unread_comments", mUnreadComments);
        cv.put("item_comments", mComments);
        // Permission, local permission and its sync bits are written together, including the -1
        // defaults.
        cv.put("item_permission_info", mPermission);
        cv.put("item_local_permission_info", mLocalPermission);
        cv.put("item_sync_local_permission_info", mSyncLocalPermission);
        return cv;
    }

    @Override
    public ItemRow read(Cursor cursor) {
        // Sync base state loads first, and each column named below must be in the projection. NULL
        // numeric columns read as 0, which lines up with asContentValues omitting zero ids.
        super.read(cursor);

        mServerId = cursor.getLong(cursor.getColumnIndex("item_server_id"));
        mServerParentId = cursor.getLong(cursor.getColumnIndex("item_server_parent_id"));
        mParentId = cursor.getLong(cursor.getColumnIndex("item_parent_id"));
        mCollaborateStatus = cursor.getInt(cursor.getColumnIndex("item_share_status"));
        mOwnerId = cursor.getLong(cursor.getColumnIndex("item_owner_id"));
        mSortableRank = cursor.getInt(cursor.getColumnIndex("item_sortable_rank"));

        mName = cursor.getString(cursor.getColumnIndex("item_name"));
        mContent = cursor.getString(cursor.getColumnIndex("item_content"));
        mContentList = cursor.getString(cursor.getColumnIndex("item_content_list"));
        mPath = cursor.getString(cursor.getColumnIndex("item_path"));
        mLevel = cursor.getInt(cursor.getColumnIndex("item_level"));
        mType = cursor.getInt(cursor.getColumnIndex("item_type"));
        // A NULL column makes getFloat on an SQLite cursor return 0, the same value
        // asContentValues treats as unset.
        mLatitude = cursor.getFloat(cursor.getColumnIndex("item_latitude"));
        mLongitude = cursor.getFloat(cursor.getColumnIndex("item_longitude"));

        // Each flag is true only when the column holds exactly 1.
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
        // Unlike the field's true default, a row read here becomes not downloadable when the
        // column holds 0 or NULL.
        mPublishDownloadable = cursor.getInt(cursor.getColumnIndex("item_publish_downloadable")) == 1;

        mColor = cursor.getInt(cursor.getColumnIndex("item_color"));
        mCollaborateExpiresAt = cursor.getLong(cursor.getColumnIndex("item_expires_at"));
        mCollaborateComment = cursor.getString(cursor.getColumnIndex("item_comment"));
        mCollaboratePermission = cursor.getInt(cursor.getColumnIndex("item_permission"));
        mEnhanced = cursor.getInt(cursor.getColumnIndex("item_enhanced")) == 1;
        mTemplate = cursor.getInt(cursor.getColumnIndex("item_template")) == 1;
        mItemStatus = cursor.getInt(cursor.getColumnIndex("item_status"));

        mUnreadAttachments = cursor.getInt(cursor.getColumnIndex("item_unread_attachments"));
        mUnreadComments = cursor.getInt(cursor.getColumnIndex("item_unread_comments"));
        mComments = cursor.getInt(cursor.getColumnIndex("item_comments"));
        // Replaces the -1 defaults with the stored values.
        mPermission = cursor.getInt(cursor.getColumnIndex("item_permission_info"));
        mLocalPermission = cursor.getInt(cursor.getColumnIndex("item_local_permission_info"));
        mSyncLocalPermission = cursor.getInt(cursor.getColumnIndex("item_sync_local_permission_info"));

        return this;
    }

    @Override
    public String toString() {
        // Prints a few identifying fields, then appends the sync base class's toString.
        return "ItemRow{" +
               "mServerId=" + mServerId +
               ", mServerParentId=" + mServerParentId +
               ", mPath='" + mPath + '\'' +
               ", mType=" + mType +
               ", mName='" + mName + '\'' +
               ", mLevel=" + mLevel +
               ", mItemStatus='" + mItemStatus + ", " +
               super.toString();
    }
}
