/*
 * Holds one checklist item's attachments sorted by kind, its comments and a related checklist
 * item, and reports every change through notifyChange. Attachments arrive in bulk from a cursor
 * through readCheckItemAttachments and setAttachments, or one at a time through addAttach,
 * removeAttach, updateAttach and the updateX wrappers. Each AttachModel is routed by its type code
 * into a single-value slot or the links list, and kinds not handled here go to ItemViewModel.
 * getAllAttachmentModels flattens everything back into one list. The Parcel constructor must read
 * fields in the same order writeToParcel writes them.
 */
package com.symezo.android.ui.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.utils.attachments.AttachmentHelper;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CheckItemViewModel extends ItemViewModel {

    /**
     * Single-value slots: each holds at most one attachment of its type, and a newer one of the
     * same type replaces it. Among the attach methods, only setAttachments fills mRta.
     */
    private AttachModel mRta;
	private AttachModel mAssign;
	private AttachModel mRole;
	private AttachModel mDueDate;
	private AttachModel mReminder;
	private AttachModel mRecurringTask;

	/**
	 * Links keep insertion order, and updateAttach swaps a link in place so it keeps its position.
	 */
	private List<AttachModel> mLinks = new ArrayList<>();
	private List<ItemCommentViewModel> mItemComments = new ArrayList<>();

	/**
	 * Filled by readCheckListItem or setCheckListItem; writeToParcel does not write it.
	 */
	private ItemViewModel mCheckListItem;

	public CheckItemViewModel() {
	}

	/**
	 * Reads the superclass fields first, then follows writeToParcel's order exactly, so changing
	 * one side alone misreads every later field.
	 */
	protected CheckItemViewModel(Parcel in) {
		super(in);
        mRta = in.readParcelable(AttachModel.class.getClassLoader());
		mAssign = in.readParcelable(AttachModel.class.getClassLoader());
		mRole = in.readParcelable(AttachModel.class.getClassLoader());
		mDueDate = in.readParcelable(AttachModel.class.getClassLoader());
		mReminder = in.readParcelable(AttachModel.class.getClassLoader());
		mRecurringTask = in.readParcelable(AttachModel.class.getClassLoader());
		mLinks = in.createTypedArrayList(AttachModel.CREATOR);
		mItemComments = in.createTypedArrayList(ItemCommentViewModel.CREATOR);
	}

	@Override
	public void addAttach(AttachModel attachModel) {
		// Routes by type code, and each handled kind reports under its own change code with the
		// attachment as payload.
		switch (attachModel.getType()) {
			case 2: // link
				mLinks.add(attachModel);
				notifyChange(102, attachModel);
				break;
			case 21: // assign
				mAssign = attachModel;
				notifyChange(100, attachModel);
				break;
			case 28: // role
				mRole = attachModel;
				notifyChange(111, attachModel);
				break;
			case 20: // due date
				// When a due date already exists, AttachmentHelper.updateDueDate gets the old and
				// the new attachment before the new one takes the slot. Reminders and recurring
				// tasks below follow the same pattern with their own helpers.
				if (mDueDate != null) {
					AttachmentHelper.updateDueDate(mDueDate, attachModel);
					mDueDate = null;
				}
				mDueDate = attachModel;
				notifyChange(101, attachModel);
				break;
			case 9: // reminder
				if (mReminder != null) {
					AttachmentHelper.updateReminderWithCustomFields(mReminder, attachModel);
					mReminder = null;
				}
				mReminder = attachModel;
				notifyChange(108, attachModel);
				break;
			case 24: // recurring task
				if (mRecurringTask != null) {
					AttachmentHelper.updateRecurringTask(mRecurringTask, attachModel);
					mRecurringTask = null;
				}
				mRecurringTask = attachModel;
				notifyChange(109, attachModel);
				break;
			default:
				super.addAttach(attachModel);
		}
	}

	@Override
	public void removeAttach(AttachModel attachModel) {
		switch (attachModel.getType()) {
			case 2: // link
				// indexOf matches by equals, so an attachment not in the list is ignored and
				// nothing is reported.
				int position = mLinks.indexOf(attachModel);
				if (position >= 0) {
					mLinks.remove(position);
					notifyChange(103, attachModel);
				}
				break;
			default:
				super.removeAttach(attachModel);
		}
	}

	@Override
	public void removeAttach(int type) {
		// Clears the slot and notifies without a payload; links and any other type fall through to
		// ItemViewModel.
		switch (type) {
			case 21: // assign
				mAssign = null;
				notifyChange(100);
				break;
			case 28: // role
				mRole = null;
				notifyChange(111);
				break;
			case 20: // due date
				mDueDate = null;
				notifyChange(101);
				break;
			case 9: // reminder
				mReminder = null;
				notifyChange(108);
				break;
			case 24: // recurring task
				mRecurringTask = null;
				notifyChange(109);
				break;
			default:
				super.removeAttach(type);
		}
	}

	@Override
	public void updateAttach(AttachModel oldContent, AttachModel newContent) {
		switch (oldContent.getType()) {
			case 2: // link
				// Removing and then inserting at the same index keeps the link's place; replacing
				// the second of three links leaves the new one second.
				int position = mLinks.indexOf(oldContent);
				if (position >= 0) {
					mLinks.remove(position);
					mLinks.add(position, newContent);
					notifyChange(104, newContent);
				}
				break;
			default:
				super.updateAttach(oldContent, newContent);
		}
	}

	public AttachModel getAssign() {
		return mAssign;
	}

	/**
	 * A non-null value goes through addAttach, which picks its slot by the attachment's own type
	 * code; null clears the assign slot. The role, due date, reminder and recurring task updaters
	 * below work the same way.
	 */
	public void updateAssign(AttachModel assign) {
		if (assign != null) {
			addAttach(assign);
		} else {
			removeAttach(21);
		}
	}

	public AttachModel getRole() {
		return mRole;
	}

	public void updateRole(AttachModel role) {
		if (role != null) {
			addAttach(role);
		} else {
			removeAttach(28);
		}
	}

	public AttachModel getDueDate() {
		return mDueDate;
	}

	public void updateDueDate(AttachModel dueDate) {
		if (dueDate != null) {
			addAttach(dueDate);
		} else {
			removeAttach(20);
		}
	}
	
	public AttachModel getReminder() {
		return mReminder;
	}

	public void updateReminder(AttachModel reminder) {
		if (reminder != null) {
			addAttach(reminder);
		} else {
			removeAttach(9);
		}
	}

	public AttachModel getRecurringTask() {
		return mRecurringTask;
	}

	public void updateRecurringTask(AttachModel attachModel) {
		if (attachModel != null) {
			addAttach(attachModel);
		} else {
			removeAttach(24);
		}
	}

	/**
	 * Adds to the current lists instead of clearing them, so a second call appends links and
	 * previews again, while each single slot keeps the last value seen. Types 5 and 6 go to the
	 * preview list, 26 fills mRta, and unrecognised types go to the general list. The one
	 * notification with code 1 is sent even for a null or empty list.
	 */
	public void setAttachments(List<AttachModel> attachments) {
		if (attachments != null) {
			for (AttachModel attach : attachments) {
				switch (attach.getType()) {
					case 5:
					case 6:
						getWithPreview().add(attach);
						break;
					case 2: // link
						mLinks.add(attach);
						break;
					case 21: // assign
						mAssign = attach;
						break;
					case 28: // role
						mRole = attach;
						break;
					case 20: // due date
						if (mDueDate != null) {
							AttachmentHelper.updateDueDate(mDueDate, attach);
							mDueDate = null;
						}
						mDueDate = attach;
						break;
					case 9: // reminder
						if (mReminder != null) {
							AttachmentHelper.updateReminderWithCustomFields(mReminder, attach);
							mReminder = null;
						}
						mReminder = attach;
						break;
					case 24: // recurring task
						if (mRecurringTask != null) {
							AttachmentHelper.updateRecurringTask(mRecurringTask, attach);
							mRecurringTask = null;
						}
						mRecurringTask = attach;
						break;
                    case 26: // rta
                        mRta = attach;
                        break;
					default:
						getAttachments().add(attach);
				}
			}
		}
		notifyChange(1);
	}

	@Override
	public CheckItemViewModel readCheckItemAttachments(Cursor cursor) {
        // A null cursor is an error, but an empty one still passes an empty list to setAttachments
        // and so still notifies.
        if (cursor != null) {
        	List<AttachModel> attachs = new ArrayList<AttachModel>();
			if (cursor.moveToFirst()) {
            	do {
					AttachModel attach = new AttachModel();
					attach.read(cursor);
					attachs.add(attach);
            	} while (cursor.moveToNext());
			}
			setAttachments(attachs);
		} else {
			throw new IllegalArgumentException("null cursor on attaches");
		}

		return this;
	}

	public void readCheckListItem(Cursor cursor) {
		// Only the first row is read; a null or empty cursor clears the related item.
		if (cursor != null && cursor.moveToFirst()) {
			mCheckListItem = new ItemViewModel().readItem(cursor);
		} else {
			mCheckListItem = null;
		}
	}

	public void readCheckListItemCheckList(Cursor cursor) {
		// Needs readCheckListItem or setCheckListItem to have run first; otherwise the cursor is
		// ignored.
		if (mCheckListItem != null && cursor != null) {
			mCheckListItem.readCheckList(cursor);
		}
	}

	@Override
	public List<AttachModel> getAllAttachmentModels() {
		// Order is the superclass attachments, then links, then assign, role, due date, reminder,
		// recurring task and rta, skipping empty slots.
		List<AttachModel> result = new ArrayList<>();
		result.addAll(super.getAllAttachmentModels());
		result.addAll(mLinks);
		if (mAssign != null) {
			result.add(mAssign);
		}
		if (mRole != null) {
			result.add(mRole);
		}
		if (mDueDate != null) {
			result.add(mDueDate);
		}
		if (mReminder != null) {
			result.add(mReminder);
		}
		if (mRecurringTask != null) {
			result.add(mRecurringTask);
		}
        if (mRta != null) {
            result.add(mRta);
        }
		return result;
	}

	/**
	 * Prefers the role name and falls back to the assignee's email when that is null or empty.
	 */
	public String getAssignName() {
		String name = getRoleName();

		if (TextUtils.isEmpty(name)) {
			name = getAssignEmail();
		}

		return name;
	}

	private String getAssignEmail() {
		return AttachmentHelper.getAssignEmail(mAssign);
	}

	private String getRoleName() {
		return AttachmentHelper.getRoleName(mRole);
	}

	/**
	 * Returns -1 when no due date is set; the reminder and recurring task getters below do the
	 * same.
	 */
	public long getDueDateMillis() {
		if (mDueDate != null) {
			return mDueDate.data(AttachmentModel.DueDateData.class).getMillis();
		} else {
			return -1;
		}
	}

	public long getReminderMillis() {
		if (mReminder != null) {
			return mReminder.data(AttachmentModel.DateTimeData.class).getMillis();
		} else {
			return -1;
		}
	}

	public long getRecurringTaskMillis() {
		if (mRecurringTask != null) {
			return mRecurringTask.data(AttachmentModel.RecurringTaskData.class).getMillis();
		} else {
			return -1;
		}
	}

	/**
	 * Returns the backing list itself, so edits through it bypass notifyChange.
	 */
	public List<AttachModel> getLinks() {
		return mLinks;
	}

	public boolean hasLinks() {
		return mLinks != null && !mLinks.isEmpty();
	}

	public List<ItemCommentViewModel> getItemComments() {
		return mItemComments;
	}

	public void addComment(ItemCommentViewModel comment) {
		// Inserting at index 0 keeps the newest-first order that readItemComments produces.
		mItemComments.add(0, comment);
		notifyChange(105, comment);
	}

	public void deleteComment(ItemCommentViewModel comment) {
		// Notifies only when an equal comment was found and removed.
		if (mItemComments.remove(comment)) {
			notifyChange(106, comment);
		}
	}

	public void readItemComments(Cursor cursor) {
        if (cursor != null) {
        	// Replaces the whole list from the cursor, unlike setAttachments, which appends.
        	mItemComments.clear();
			if (cursor.moveToFirst()) {
            	do {
					ItemCommentViewModel comment = new ItemCommentViewModel();
					comment.read(cursor);
					mItemComments.add(comment);
            	} while (cursor.moveToNext());
			}

			// Sorts oldest first by creation time. On a tie, server ids decide only when both are
			// positive; otherwise the pair stays equal and the stable Collections.sort keeps
			// cursor order. Two comments with the same time and ids 9 and 5 sort as 5, 9, and
			// after the reverse below 9 comes first.
			Collections.sort(mItemComments, new Comparator<ItemCommentViewModel>() {
				@Override
				public int compare(ItemCommentViewModel lhs, ItemCommentViewModel rhs) {
					int compare = Longs.compare(lhs.getCreatedAt(), rhs.getCreatedAt());
					if (compare == 0) {
						if (lhs.getServerId() > 0 && rhs.getServerId() > 0) {
							compare = Longs.compare(lhs.getServerId(), rhs.getServerId());
						}
					}
					return compare;
				}
			});

			// newest first
			Collections.reverse(mItemComments);

			notifyChange(107);

		} else {
			throw new IllegalArgumentException("null cursor on item comments");
		}
	}

    public boolean hasRta() {
        return mRta != null;
    }

    /**
     * Adds the whole seconds elapsed since the last uncheck to the stored logged value, clamped at
     * zero if that time lies in the future. For example, logged 120 with an uncheck 30,500 ms ago
     * gives 120 + 30 = 150.
     */
    public int getRtaLogged() {
		int logged = 0;

        if (mRta != null) {
			AttachmentModel.RtaData itemModel = AttachmentModel.RtaData.fromJson(mRta.getData());
			logged = itemModel.getLogged();

			long lastUncheckedDatetime = itemModel.getLastUncheckedDatetime();
			if (lastUncheckedDatetime > 0) {
				logged += Math.max((int)((new Date().getTime() - lastUncheckedDatetime) / 1000), 0);
			}
        }
        return logged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, then the same order the Parcel constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mRta, flags);
		dest.writeParcelable(this.mAssign, flags);
		dest.writeParcelable(this.mRole, flags);
		dest.writeParcelable(this.mDueDate, flags);
		dest.writeParcelable(this.mReminder, flags);
		dest.writeParcelable(this.mRecurringTask, flags);
		dest.writeTypedList(this.mLinks);
		dest.writeTypedList(this.mItemComments);
	}

	public static final Parcelable.Creator<CheckItemViewModel> CREATOR = new Parcelable.Creator<CheckItemViewModel>() {
		public CheckItemViewModel createFromParcel(Parcel source) {
			return new CheckItemViewModel(source);
		}

		public CheckItemViewModel[] newArray(int size) {
			return new CheckItemViewModel[size];
		}
	};

	public void setCheckListItem(ItemViewModel itemViewModel) {
		// Empty check items are stripped from the given item before it is stored; null is stored
		// as it is and still notified.
		if (itemViewModel != null) {
			itemViewModel.removeEmptyCheckItems();
		}
		mCheckListItem = itemViewModel;
		notifyChange(110, mCheckListItem);
	}

	public ItemViewModel getCheckListItem() {
		return mCheckListItem;
	}

	public CharSequence getCheckListItemName() {
		return mCheckListItem != null ? mCheckListItem.getName() : null;
	}
}
