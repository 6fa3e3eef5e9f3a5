/*
 * Holds one row of list data read from a database cursor, along with flags derived from it for
 * display and permission checks. read copies every column by name into public or private fields.
 * The is… and can… methods then answer questions from those values, and some of them compare ids
 * against the current account or profile. One instance per group is flagged as the synthetic
 * show-done row and is never read from a cursor.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;

import com.symezo.android.AppManager;

public class ListItemModel extends AdapterModel {

    public String name;
    public boolean done;
    public long id;
    public long ownerId;
    public long archiveAt;
    public long createdAt;
    public int type;
    public long mUpdatedAt;
    public CharSequence content;
    private int mLocalPermission;
    /**
     * Starts false and is set to true only at the end of a read that completes.
     */
    private boolean mRead = false;
    public String mPassword;
    public String mPasswordHash;
    public String ownerName;
    public long parentId;
    public int parentType;

    public String collaborators;
    public int activeChildCount;
    public int doneChildCount;

    public boolean prioritized;
    public int color;

    public int attachType;
    public String attachName;
    /**
     * Neither mTitle nor mPlainPassword is filled by read; they change only through their setters.
     */
    private String mTitle;
    private String mPlainPassword;
    public boolean root;
    public int attachCount;
    public long attachSize;
    public int mSharePermission;
    public String mShareComment;
    public int mShareStatus;
    public long mShareExpiresAd;
    /**
     * True only for the sentinel row that ListGroupViewModel creates; read never sets it.
     */
    private boolean mShowDoneModel;
    public boolean isGdl;
    public boolean isTemplate;

    public long suggestionId;
    public long suggestionSourceId;
    public long suggestionTargetId;
    public String suggestionTargetName;
    public boolean showSuggestion;

    private String mPath;
    private int mPermission;
    private int mSyncLocalPermission;

    public ListItemModel() {
        super();
    }

    @Override
    public void read(Cursor cursor) {
        // Each lookup is by column name, and getColumnIndex returns -1 for a name the cursor
        // lacks. The query must expose every column used here, and the cursor must already sit on
        // a row.
        createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        mUpdatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
        archiveAt = cursor.getLong(cursor.getColumnIndex("item_archive_at"));
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        parentId = cursor.getLong(cursor.getColumnIndex("item_parent_id"));
        parentType = cursor.getInt(cursor.getColumnIndex("item_parent_type"));
        ownerId = cursor.getLong(cursor.getColumnIndex("item_owner_id"));
        ownerName = cursor.getString(cursor.getColumnIndex("item_list_owner_name"));
        mShareStatus = cursor.getInt(cursor.getColumnIndex("item_share_status"));
        name = cursor.getString(cursor.getColumnIndex("item_name"));
        // The stored text is parsed as HTML into styled text; null or empty input becomes "", so
        // content is never null after read.
        String content = cursor.getString(cursor.getColumnIndex("item_content_list"));
        if (!TextUtils.isEmpty(content)) {
            this.content = Html.fromHtml(content);
        } else {
            this.content = "";
        }
        type = cursor.getInt(cursor.getColumnIndex("item_type"));
        // A flag is true only for the exact value 1. Any other stored integer, such as 2, reads as
        // false.
        done = cursor.getInt(cursor.getColumnIndex("item_done")) == 1;
        prioritized = cursor.getInt(cursor.getColumnIndex("item_prioritized")) == 1;
        mPassword = cursor.getString(cursor.getColumnIndex("item_password"));
        mPasswordHash = cursor.getString(cursor.getColumnIndex("item_password_hash"));
        isGdl = cursor.getInt(cursor.getColumnIndex("item_enhanced")) == 1;
        isTemplate = cursor.getInt(cursor.getColumnIndex("item_template")) == 1;
        color = cursor.getInt(cursor.getColumnIndex("item_color"));

        attachType = cursor.getInt(cursor.getColumnIndex("attach_type"));
        attachName = cursor.getString(cursor.getColumnIndex("attach_name"));
        root = cursor.getInt(cursor.getColumnIndex("item_root")) == 1;
        attachSize = cursor.getLong(cursor.getColumnIndex("attach_size"));
        attachCount = cursor.getInt(cursor.getColumnIndex("item_list_attach_count"));

        collaborators = cursor.getString(cursor.getColumnIndex("item_list_collaborators"));
        activeChildCount = cursor.getInt(cursor.getColumnIndex("item_active_child_count"));
        doneChildCount = cursor.getInt(cursor.getColumnIndex("item_done_child_count"));
        mShareExpiresAd = cursor.getLong(cursor.getColumnIndex("item_expires_at"));
        mShareComment = cursor.getString(cursor.getColumnIndex("item_comment"));
        mSharePermission = cursor.getInt(cursor.getColumnIndex("item_permission"));

        suggestionId = cursor.getLong(cursor.getColumnIndex("item_list_suggestion_id"));
        suggestionSourceId = cursor.getLong(cursor.getColumnIndex("item_list_suggestion_source_id"));
        suggestionTargetId = cursor.getLong(cursor.getColumnIndex("item_list_suggestion_target_id"));
        suggestionTargetName = cursor.getString(cursor.getColumnIndex("item_list_suggestion_target_name"));
        mPath = cursor.getString(cursor.getColumnIndex("item_list_path"));
        mPermission = cursor.getInt(cursor.getColumnIndex("item_permission_info"));
        mLocalPermission = cursor.getInt(cursor.getColumnIndex("item_local_permission_info"));
        mSyncLocalPermission = cursor.getInt(cursor.getColumnIndex("item_sync_local_permission_info"));
        // Set last, so it turns true only if none of the column reads above threw.
        mRead = true;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPlainPassword() {
        return mPlainPassword;
    }

    public void setPlainPassword(String plainPassword) {
        mPlainPassword = plainPassword;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public String toString() {
        return "ListItemModel{" +
                "mName='" + name + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    public boolean isList() {
        // isList, isCheckItem and isCompany each test type against one fixed code: 1, 3 and 4.
        return type == 1;
    }

    public boolean isCheckItem() {
        return type == 3;
    }

    public boolean isProtected() {
        // Protection is judged only by a non-empty stored password; mPlainPassword plays no part.
        return !TextUtils.isEmpty(mPassword);
    }

    public boolean isDone() {
        return done;
    }

    public boolean isShared() {
        return !TextUtils.isEmpty(collaborators);
    }

    public boolean isCanEdit() {
        // Editing is refused only when mSharePermission is exactly 3.
        return mSharePermission != 3;
    }

    public boolean showSuggestions() {
        // Needs both the display flag and a positive suggestion id, so an id of 0 from the cursor
        // hides suggestions.
        return showSuggestion && suggestionId > 0;
    }

    public boolean isCompanyListItem() {
        // Tests parentType, not type, so it is about the parent, while isCompany checks the item's
        // own type.
        return parentType == 4;
    }

    public boolean isLists() {
        return id == AppManager.getInstance().getAccount().getListsId();
    }

    public boolean isInbox() {
        return id == AppManager.getInstance().getAccount().getInboxId();
    }

    public boolean isTrash() {
        return id == AppManager.getInstance().getAccount().getTrashId();
    }

    public boolean isCompany() {
        return type == 4;
    }

    public boolean isShowDoneModel() {
        return mShowDoneModel;
    }

    public void setShowDoneModel(boolean showDoneModel) {
        mShowDoneModel = showDoneModel;
    }

    public boolean isNotAcceptedYet() {
        // True only when all four hold: the item has collaborators, is owned by someone other than
        // the current profile, has share status 0, and its parent is not of type 4.
        return !TextUtils.isEmpty(collaborators)
                && ProfileListsModel.getInstance().getProfileId() != ownerId
                && mShareStatus == 0
                && !isCompanyListItem();
    }

    public boolean canDelete() {
        // Tests one bit of mPermission: 6 & 2 = 2 gives true, while 5 & 2 = 0 gives false.
        return (mPermission & 2) > 0;
    }
}
