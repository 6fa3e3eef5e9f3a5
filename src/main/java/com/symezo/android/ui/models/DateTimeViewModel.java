/*
 * Holds a reminder time in epoch milliseconds together with a recurrence setting and formats the
 * time as a localized label. The optional parent id is kept only for parceling. The recurrence
 * getters delegate to the RecurringViewModel built in the constructor or given through
 * setRecurringModel.
 */
package com.symezo.android.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.utils.DateTimeUtils;

import org.joda.time.DateTime;

public class DateTimeViewModel implements Parcelable {

	private long mParentId;
	private long mCalendarMillis;
	private RecurringViewModel mRecurringModel;

	public DateTimeViewModel() {
		// Defaults to one hour from now, with no parent, repeat type 0 and a null rule.
		this(0, DateTime.now().plusHours(1).getMillis(), 0, null);
	}

	public DateTimeViewModel(long parentId, long date, int repeatType, String repeatRule) {
		mParentId = parentId;
		mCalendarMillis = date;
		mRecurringModel = new RecurringViewModel(repeatType, repeatRule);
	}

	public long getCalendarMillis() {
		return mCalendarMillis;
	}

	public void setCalendarMillis(long calendarMillis) {
		this.mCalendarMillis = calendarMillis;
	}

	public RecurringViewModel getRecurringModel() {
		return mRecurringModel;
	}

	public void setRecurringModel(RecurringViewModel recurringModel) {
		mRecurringModel = recurringModel;
	}

	public int getRecurringType() {
		return mRecurringModel.getRecurringType();
	}

	public String getName() {
		// Lowercases the formatted time before inserting it into the entity_remind_time string
		// resource.
		return AppManager.getString(R.string.entity_remind_time, DateTimeUtils.toRemindTime(mCalendarMillis).toLowerCase());
	}

	public String getRecurringRule() {
		return mRecurringModel.getRecurringRule();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor below, which reads parent id, time, then
		// the recurring model.
		dest.writeLong(this.mParentId);
		dest.writeLong(this.mCalendarMillis);
		dest.writeParcelable(this.mRecurringModel, flags);
	}

	protected DateTimeViewModel(Parcel in) {
		this.mParentId = in.readLong();
		this.mCalendarMillis = in.readLong();
		this.mRecurringModel = in.readParcelable(RecurringViewModel.class.getClassLoader());
	}

	public static final Parcelable.Creator<DateTimeViewModel> CREATOR = new Parcelable.Creator<DateTimeViewModel>() {
		public DateTimeViewModel createFromParcel(Parcel source) {
			return new DateTimeViewModel(source);
		}

		public DateTimeViewModel[] newArray(int size) {
			return new DateTimeViewModel[size];
		}
	};
}
