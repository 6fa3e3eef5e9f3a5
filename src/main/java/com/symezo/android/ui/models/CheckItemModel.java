/*
 * Holds one checklist item for the UI. read(Cursor) fills its scalar fields from a database row,
 * and addAttachment or setAttachments route attachments by type code into single slots or lists.
 * Derived text, such as the assignee label, is built from those slots. The object moves between
 * Android components as a Parcelable, so writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. mChanged records only edits made through setText, and
 * requestFocus is raised by the String constructor.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.util.ArrayList;
import java.util.List;

public class CheckItemModel implements Parcelable {

    private long mId;
    private long mServerId;
    private long mOwnerId;
    /**
     * Starts as an empty string so getText is not null before any text is set.
     */
    private CharSequence mText = "";
    private boolean mDone;
    private long mArchiveAt;
    private long mCreatedAt;
    private long mUpdatedAt;
    private int mSortableRank;
    private boolean mPrioritized;
    private long mPrioritizedAt;

    /**
     * Single-slot attachments filled by addAttachment from their type code; each holds at most one
     * item.
     */
    private AttachModel mAssign;
    private AttachModel mRole;

    private AttachModel mRecurringTask;
    private AttachModel mDueDate;
    private AttachModel mReminder;
    private AttachModel mRta;

    /**
     * List-valued attachment groups; any type code not matched in addAttachment lands in
     * mAttachments.
     */
    private List<AttachModel> mAttachments = new ArrayList<>();
    private List<AttachModel> mPreviews = new ArrayList<>();
    private List<AttachModel> mLinks = new ArrayList<>();
    /**
     * Set only by setText or restored from a Parcel; read(Cursor) and the other setters leave it
     * untouched.
     */
    private boolean mChanged;

    private long mChildId;

    private int mUnreadAttachments;
    private int mUnreadComments;
    private int mComments;

    private int mChecklistDoneChildCount;
    private int mChecklistActiveChildCount;

    /**
     * Raised by the String constructor and carried through the Parcel; nothing in this class
     * clears it.
     */
    public boolean requestFocus;

    public CheckItemModel() {
    }

    /**
     * Stores the text as given, without the HTML trimming that setText applies.
     */
    public CheckItemModel(String s) {
        mText = s;
        requestFocus = true;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getServerId() {
        return mServerId;
    }

    public void setServerId(long id) {
        mServerId = id;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(long id) {
        mOwnerId = id;
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * Marks the item as edited before storing; null becomes an empty string before
     * Strings.trimHtml runs.
     */
    public void setText(CharSequence text) {
        mChanged = true;
        mText = Strings.trimHtml(text != null ? text : "");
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

    public int getSortableRank() {
        return mSortableRank;
    }

    public void setSortableRank(int sortableRank) {
        mSortableRank = sortableRank;
    }

    public boolean isPrioritized() {
        return mPrioritized;
    }

    public void setPrioritized(boolean prioritized) {
        mPrioritized = prioritized;
    }

    public long getPrioritizedAt() {
        return mPrioritizedAt;
    }

    public void setPrioritizedAt(long prioritizedAt) {
        mPrioritizedAt = prioritizedAt;
    }

    public AttachModel getAssign() {
        return mAssign;
    }

    public void setAssign(AttachModel assign) {
        mAssign = assign;
    }

    public AttachModel getRole() {
        return mRole;
    }

    public boolean isChanged() {
        return mChanged;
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

    public boolean hasUnreadAttachments() {
        return getUnreadAttachments() > 0;
    }

    public boolean hasUnreadComments() {
        return getUnreadComments() > 0;
    }

    public long getChildId() {
        return mChildId;
    }

    public void setChildId(long childId) {
        mChildId = childId;
    }

    public int getChecklistDoneChildCount() {
        return mChecklistDoneChildCount;
    }

    public void setChecklistDoneChildCount(int checklistDoneChildCount) {
        mChecklistDoneChildCount = checklistDoneChildCount;
    }

    public void setChecklistActiveChildCount(int checklistActiveChildCount) {
        mChecklistActiveChildCount = checklistActiveChildCount;
    }

    /**
     * Overwrites scalar fields from the cursor's current row and returns this for chaining;
     * attachments, requestFocus and mChanged keep their values. Cursor.getColumnIndex returns -1
     * for an absent column, so the server id, child id and both child counts fall back to 0 when
     * their column is missing, while every other column is read without that check.
     */
    @SuppressWarnings("ConstantConditions")
    public CheckItemModel read(Cursor c) {

        long defValue = 0L;

        mId = c.getLong(c.getColumnIndex("_id"));
        mServerId = (c.getColumnIndex("item_server_id") < 0) ? defValue : c.getLong(c.getColumnIndex("item_server_id"));
        mOwnerId = c.getLong(c.getColumnIndex("item_owner_id"));
        // Uses Strings.trim rather than the trimHtml applied by setText, and does not mark the
        // item as changed.
        mText = Strings.trim(c.getString(c.getColumnIndex("item_content")));
        mSortableRank = c.getInt(c.getColumnIndex("item_sortable_rank"));
        // Only a stored 1 counts as done; 0, 2 or any other value reads as false.
        mDone = c.getInt(c.getColumnIndex("item_done")) == 1;
        mArchiveAt = c.getLong(c.getColumnIndex("item_archive_at"));
        mPrioritized = c.getInt(c.getColumnIndex("item_prioritized")) == 1;
        mPrioritizedAt = c.getLong(c.getColumnIndex("item_prioritized_at"));
        mCreatedAt = c.getLong(c.getColumnIndex("created_at"));
        mUpdatedAt = c.getLong(c.getColumnIndex("updated_at"));
        mUnreadAttachments = c.getInt(c.getColumnIndex("item_unread_attachments"));
        mUnreadComments = c.getInt(c.getColumnIndex("item_unread_comments"));
        mComments = c.getInt(c.getColumnIndex("item_comments"));
        mChildId = (c.getColumnIndex("item_child_id") < 0) ? defValue : c.getLong(c.getColumnIndex("item_child_id"));
        mChecklistDoneChildCount = (c.getColumnIndex("item_done_child_count") < 0) ? 0 : c.getInt(c.getColumnIndex("item_done_child_count"));
        mChecklistActiveChildCount = (c.getColumnIndex("item_active_child_count") < 0) ? 0 : c.getInt(c.getColumnIndex("item_active_child_count"));
        return this;
    }

    // Sorts the attachment into its slot by attachment type code
    public void addAttachment(AttachModel item) {
        // Types 9, 20, 21, 24, 26 and 28 overwrite their slot, so of two type-9 items only the
        // later one survives; types 2, 5 and 6 and every unmatched type are appended, duplicates
        // included.
        switch (item.getType()) {
            case 2:
                mLinks.add(item);
                break;
            case 5:
            case 6:
                mPreviews.add(item);
                break;
            case 9:
                mReminder = item;
                break;
            case 20:
                mDueDate = item;
                break;
            case 21:
                mAssign = item;
                break;
            case 24:
                mRecurringTask = item;
                break;
            case 26:
                mRta = item;
                break;
            case 28:
                mRole = item;
                break;
            default:
                mAttachments.add(item);
                break;
        }
    }

    /**
     * Adds ": " only when both parts are non-empty: role "R" with assignee "A" gives "R: A",
     * assignee alone gives "A", and neither gives an empty string.
     */
    public String getAssignFullName() {
        String role = getRoleName();
        String assign = getAssignName();
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(role)) {
            builder.append(role);
        }
        if (!TextUtils.isEmpty(assign)) {
            if (builder.length() > 0) {
                builder.append(": ");
            }
            builder.append(assign);
        }
        return builder.toString();
    }

    /**
     * When the assignee id equals the completed-by id, the role-prefixed assignee label is
     * returned. Otherwise the completer's name is returned, falling back to the bare assignee name
     * without the role if it is empty. Both ids are read from the assign attachment.
     */
    public String getCompletedByFullName() {
        String completedBy;
        long sourceId = AttachmentHelper.getAssignUserId(mAssign);
        long completedById = AttachmentHelper.getCompletedByUserId(mAssign);
        if (sourceId == completedById) {
            completedBy = getAssignFullName();
        } else {
            completedBy = getCompletedByName();
            if (TextUtils.isEmpty(completedBy)) {
                completedBy = getAssignName();
            }
        }
        return completedBy;
    }

    private String getCompletedByName() {
        return AttachmentHelper.getCompletedByName(mAssign);
    }

    private String getAssignName() {
        return AttachmentHelper.getAssignName(mAssign);
    }

    private String getRoleName() {
        return AttachmentHelper.getRoleName(mRole);
    }

    public long getDueDate() {
        // Returns -1 when no due-date attachment is held, otherwise the milliseconds from its
        // DueDateData payload.
        return mDueDate != null ? mDueDate.data(AttachmentModel.DueDateData.class).getMillis() : -1L;
    }

    /**
     * Replaces rather than merges: every list and slot is cleared first, so passing null or an
     * empty list leaves the item with no attachments.
     */
    public void setAttachments(List<AttachModel> attachments) {
        mAttachments.clear();
        mPreviews.clear();
        mLinks.clear();
        mAssign = null;
        mRole = null;
        mDueDate = null;
        mReminder = null;
        mRecurringTask = null;
        mRta = null;
        if (attachments != null) {
            for (AttachModel item : attachments) {
                addAttachment(item);
            }
        }
    }

    /**
     * Builds a new list on each call: the three lists in order, then each non-null slot in the
     * order assign, role, due date, reminder, recurring, rta. Adding to or removing from the
     * result does not change this model's lists.
     */
    public List<AttachModel> getAllAttaches() {
        List<AttachModel> list = new ArrayList<>();
        list.addAll(mAttachments);
        list.addAll(mPreviews);
        list.addAll(mLinks);
        if (mAssign != null) {
            list.add(mAssign);
        }
        if (mRole != null) {
            list.add(mRole);
        }
        if (mDueDate != null) {
            list.add(mDueDate);
        }
        if (mReminder != null) {
            list.add(mReminder);
        }
        if (mRecurringTask != null) {
            list.add(mRecurringTask);
        }
        if (mRta != null) {
            list.add(mRta);
        }
        return list;
    }

    /**
     * Due date first, then reminder, so the result holds zero, one or two items.
     */
    public List<AttachModel> getReminders() {
        List<AttachModel> list = new ArrayList<>();
        if (mDueDate != null) {
            list.add(mDueDate);
        }
        if (mReminder != null) {
            list.add(mReminder);
        }
        return list;
    }

    public boolean hasComments() {
        return mComments > 0;
    }

    public boolean hasAttachments() {
        // Counts the reminder slot but not assign, role, due date, recurring or rta, so an item
        // holding only a due date reports false.
        return !mAttachments.isEmpty() || !mPreviews.isEmpty() || !mLinks.isEmpty() || mReminder != null;
    }

    public boolean isNew() {
        // An id of 0, the default for a model never read from a cursor or set, or any negative id
        // counts as new.
        return mId <= 0;
    }

    public boolean isRecurring() {
        return mRecurringTask != null;
    }

    /**
     * Rebuilds items through the protected Parcel constructor below.
     */
    public static final Creator<CheckItemModel> CREATOR = new Creator<CheckItemModel>() {
        @Override
        public CheckItemModel createFromParcel(Parcel in) {
            return new CheckItemModel(in);
        }

        @Override
        public CheckItemModel[] newArray(int size) {
            return new CheckItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the parcel layout, and the Parcel constructor must read each value
     * in exactly this sequence, so a field added or moved must change both places together.
     * Booleans travel as single bytes, and the text goes through TextUtils so it is restored as a
     * CharSequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mServerId);
        dest.writeLong(mOwnerId);
        TextUtils.writeToParcel(mText, dest, flags);
        dest.writeByte(mDone ? (byte) 1 : (byte) 0);
        dest.writeLong(mArchiveAt);
        dest.writeLong(mCreatedAt);
        dest.writeLong(mUpdatedAt);
        dest.writeInt(mSortableRank);
        dest.writeByte(mPrioritized ? (byte) 1 : (byte) 0);
        dest.writeLong(mPrioritizedAt);
        dest.writeByte(requestFocus ? (byte) 1 : (byte) 0);
        dest.writeParcelable(mAssign, flags);
        dest.writeParcelable(mRole, flags);
        dest.writeParcelable(mDueDate, flags);
        dest.writeParcelable(mReminder, flags);
        dest.writeParcelable(mRecurringTask, flags);
        dest.writeParcelable(mRta, flags);
        dest.writeTypedList(mAttachments);
        dest.writeTypedList(mPreviews);
        dest.writeTypedList(mLinks);
        dest.writeInt(mUnreadAttachments);
        dest.writeInt(mUnreadComments);
        dest.writeInt(mComments);
        dest.writeByte(mChanged ? (byte) 1 : (byte) 0);
        dest.writeLong(mChildId);
        dest.writeInt(mChecklistDoneChildCount);
        dest.writeInt(mChecklistActiveChildCount);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; one mismatch shifts every later read and
     * corrupts the item. The three attachment lists are replaced by newly created lists rather
     * than filled.
     */
    @SuppressWarnings("WeakerAccess")
    protected CheckItemModel(Parcel in) {
        mId = in.readLong();
        mServerId = in.readLong();
        mOwnerId = in.readLong();
        mText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mDone = in.readByte() != 0;
        mArchiveAt = in.readLong();
        mCreatedAt = in.readLong();
        mUpdatedAt = in.readLong();
        mSortableRank = in.readInt();
        mPrioritized = in.readByte() != 0;
        mPrioritizedAt = in.readLong();
        requestFocus = in.readByte() != 0;
        mAssign = in.readParcelable(AttachModel.class.getClassLoader());
        mRole = in.readParcelable(AttachModel.class.getClassLoader());
        mDueDate = in.readParcelable(AttachModel.class.getClassLoader());
        mReminder = in.readParcelable(AttachModel.class.getClassLoader());
        mRecurringTask = in.readParcelable(AttachModel.class.getClassLoader());
        mRta = in.readParcelable(AttachModel.class.getClassLoader());
        mAttachments = in.createTypedArrayList(AttachModel.CREATOR);
        mPreviews = in.createTypedArrayList(AttachModel.CREATOR);
        mLinks = in.createTypedArrayList(AttachModel.CREATOR);
        mUnreadAttachments = in.readInt();
        mUnreadComments = in.readInt();
        mComments = in.readInt();
        mChanged = in.readByte() != 0;
        mChildId = in.readLong();
        mChecklistDoneChildCount = in.readInt();
        mChecklistActiveChildCount = in.readInt();
    }

    public boolean hasChecklistInside() {
        // True when the row reported any done or active child items; both counts stay 0 when read
        // without those columns.
        return mChecklistDoneChildCount > 0 || mChecklistActiveChildCount > 0;
    }

    public long getRoleServerId() {
        // Returns -1 when no role is attached, otherwise the id from the role's RoleData payload.
        return mRole != null ? mRole.data(AttachmentModel.RoleData.class).getId() : -1;
    }
}
