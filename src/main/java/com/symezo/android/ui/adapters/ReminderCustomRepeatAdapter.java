/*
 * Builds and edits the settings rows for a custom reminder repeat rule, and every row reads and
 * writes one shared RecurringViewModel. updateModels rebuilds the row list from that model. It
 * adds the frequency and interval rows first, then weekday checkboxes, monthly options or yearly
 * options depending on the frequency, and the description row last. onCreateViewHolder pairs each
 * row's view type with a holder, and each holder that edits the model calls updateModels
 * afterwards, so the rows and description follow every change. Clicks on the interval row go to an
 * optional listener.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.models.RecurringViewModel;
import com.symezo.android.ui.views.CalendarView;
import com.symezo.android.ui.views.DaysCalendarView;
import com.symezo.android.ui.views.MonthsCalendarView;
import com.symezo.android.utils.RecurringUtils;

import java.util.Collection;

public class ReminderCustomRepeatAdapter extends BaseSettingsAdapter {

	/**
	 * Shared rule state: every view model reads it when bound, and every editing holder writes
	 * user input into it.
	 */
	private RecurringViewModel mModel;

	/**
	 * Optional; onItemClick skips the callback while it is null.
	 */
	private OnReminderCustomRepeatAdapterListener mListener;

	public ReminderCustomRepeatAdapter(Context context, RecurringViewModel model) {
		super(context);

		mModel = model;

		// Rows are built at once so the adapter has items before the first layout.
		updateModels();
	}

	public void setListener(OnReminderCustomRepeatAdapterListener listener) {
		mListener = listener;
	}

	/**
	 * Rebuilds every row from the current model and notifies the whole list.
	 */
	public void update() {
		updateModels();
	}

	@Override
	protected void updateModels() {
		// The list is cleared and refilled under mLock, and notifyDataSetChanged runs only after
		// the lock is released.
		synchronized (mLock) {
			mModels.clear();

			// getFrequency reads mModel when called, so the branches below see the current
			// frequency. Frequency 0 adds no rows between the interval row and the description.
			final FrequencyViewModel frequencyModel = new FrequencyViewModel();
			addFrequencyViewModel(frequencyModel);
			addEveryViewModel();

			// Frequency: 0 - days, 1 - weeks, 2 - months, 3 - years
			if (frequencyModel.getFrequency() == 1) {
				addDaysOfWeekViewModels();
			}
			if (frequencyModel.getFrequency() == 2) {
				addMonthlyFrequencyViewModels();
			}
			if (frequencyModel.getFrequency() == 3) {
				addYearlyFrequencyViewModels();
			}

			// Appended after every branch, so the description is always the final row.
			addDescriptionViewModel();
		}

		notifyDataSetChanged();
	}

	@Override
	public BaseSettingsAdapter.BaseAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseSettingsAdapter.BaseAdapterViewHolder viewHolder = null;

		View itemView;
		// View types match the getViewType values of the view models below. Types 0, 6, 7, 11 and
		// 12 inflate the same layout but get different holders, 4 and 5 share the radio row, and 1
		// uses the base adapter's holder.
		switch (viewType) {
			case 0: {
				itemView = mLayoutInflater.inflate(2130968732, parent, false);

				viewHolder = new FrequencyViewHolder(itemView);
			}
			break;

			case 1: {
				viewHolder = super.onCreateViewHolder(parent, viewType);
			}
			break;

			case 2: {
				itemView = mLayoutInflater.inflate(2130968714, parent, false);

				viewHolder = new DescriptionViewHolder(itemView);
			}
			break;

			case 3: {
				itemView = mLayoutInflater.inflate(R.layout.item_repeat_day_checkbox, parent, false);

				viewHolder = new DayViewHolder(itemView);
			}
			break;

			case 4:
			case 5: {
				itemView = mLayoutInflater.inflate(2130968725, parent, false);

				viewHolder = new RadioButtonViewHolder(itemView);
			}
			break;

			case 6: {
				itemView = mLayoutInflater.inflate(2130968732, parent, false);

				viewHolder = new MonthlyPositionViewHolder(itemView);
			}
			break;

			case 7: {
				itemView = mLayoutInflater.inflate(2130968732, parent, false);

				viewHolder = new MonthlyWeekDayViewHolder(itemView);
			}
			break;

			case 8: {
				// The calendars are built in code rather than inflated, so RecyclerView layout
				// params are set here: full width and wrapped height.
				final DaysCalendarView view = new DaysCalendarView(mContext);
				view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

				viewHolder = new DaysCalendarViewHolder(view);
			}
			break;

			case 9: {
				final MonthsCalendarView view = new MonthsCalendarView(mContext);
				view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

				viewHolder = new MonthsCalendarViewHolder(view);
			}
			break;

			// Type 10 is the days-of-week switch row, handled by the base switch holder.
			case 10: {
				itemView = mLayoutInflater.inflate(2130968733, parent, false);

				viewHolder = new BaseSettingsAdapter.SwitchViewHolder(itemView);
			}
			break;

			case 11: {
				itemView = mLayoutInflater.inflate(2130968732, parent, false);

				viewHolder = new YearlyPositionViewHolder(itemView);
			}
			break;

			case 12: {
				itemView = mLayoutInflater.inflate(2130968732, parent, false);

				viewHolder = new YearlyWeekDayViewHolder(itemView);
			}
			break;
		}

		return viewHolder;
	}

	/**
	 * Adds one gap size above the frequency row, the day-on-each radio, the months calendar, the
	 * days-of-week switch and weekday 1, and another size above the day-on-the radio. For example,
	 * in a weekly list the frequency row gets a gap, the interval row none, day 1 a gap and days 2
	 * to 7 none.
	 */
	@Override
	public int getTopDecorationHeight(int position) {
		int viewType = getItemViewType(position);
		switch (viewType) {
			case 0:
			case 4:
			case 9:
			case 10:
				return AppManager.getDimensionPixelSize(2131361980);
			case 5:
				return AppManager.getDimensionPixelSize(2131361939);
			// A weekday row other than day 1 drops out of the switch and returns 0.
			case 3:
				DayViewModel model = (DayViewModel) getModel(position);
				if (model.getDayNumber() == 1) {
					return AppManager.getDimensionPixelSize(2131361980);
				}
		}
		return 0;
	}

	/**
	 * Dividers go on the interval row, the four position and weekday spinners, and weekday rows 2
	 * to 7. Day 1 gets a top gap instead, and all other types get neither.
	 */
	@Override
	public boolean showDivider(int position) {
		int viewType = getItemViewType(position);
		switch (viewType) {
			case 1:
			case 6:
			case 7:
			case 11:
			case 12:
				return true;
			case 3:
				DayViewModel model = (DayViewModel) getModel(position);
				return model.getDayNumber() != 1;
		}

		return false;
	}

	/**
	 * Only the interval row reacts: it passes the model's current interval to the listener, when
	 * one is set.
	 */
	@Override
	protected void onItemClick(BaseAdapterViewModel item) {
		if (item.getViewType() == 1) {
			EveryViewModel everyItem = (EveryViewModel) item;

			if (mListener != null) {
				mListener.onEveryItemClick(everyItem.getEvery());
			}
		}
	}

	private void addFrequencyViewModel(FrequencyViewModel frequencyModel) {
		mModels.add(frequencyModel);
	}

	private void addEveryViewModel() {
		mModels.add(new EveryViewModel());
	}

	/**
	 * Seven weekday rows, numbered 1 to 7 in order. Each number drives the row label, the model's
	 * weekday set and the day-1 spacing rules.
	 */
	private void addDaysOfWeekViewModels() {
		mModels.add(new DayViewModel(1));
		mModels.add(new DayViewModel(2));
		mModels.add(new DayViewModel(3));
		mModels.add(new DayViewModel(4));
		mModels.add(new DayViewModel(5));
		mModels.add(new DayViewModel(6));
		mModels.add(new DayViewModel(7));
	}

	/**
	 * Each radio row is followed by its detail rows only while that option is active in the model.
	 * With day-on-each active, for example, the rows are the day-on-each radio, the day calendar
	 * and the day-on-the radio.
	 */
	private void addMonthlyFrequencyViewModels() {
		mModels.add(new DayOnEachViewModel());
		if (mModel.isDayOnEach()) {
			mModels.add(new DaysCalendarViewModel());
		}
		mModels.add(new DayOnTheViewModel());
		if (mModel.isDayOnThe()) {
			mModels.add(new MonthlyPositionViewModel());
			mModels.add(new MonthlyDayViewModel());
		}
	}

	/**
	 * The months calendar always appears, while the position and weekday spinners follow the
	 * switch row only while days-of-week is on.
	 */
	private void addYearlyFrequencyViewModels() {
		mModels.add(new MonthsCalendarViewModel());
		mModels.add(new DaysOfWeekViewModel());
		if (mModel.isDaysOfWeek()) {
			mModels.add(new YearlyPositionViewModel());
			mModels.add(new YearlyDayViewModel());
		}
	}

	private void addDescriptionViewModel() {
		mModels.add(new DescriptionViewModel());
	}

	/**
	 * Frequency spinner row, whose checked index equals the model's frequency code from 0 to 3.
	 */
	private class FrequencyViewModel extends BaseSpinnerViewModel {

		@Override
		protected int getViewType() {
			return 0;
		}

		@Override
		protected String getName() {
			return AppManager.getString(2131296599);
		}

		@Override
		protected String getValue() {
			// Codes 0 to 3 each map to a label, and any other code returns the empty string.
			final int frequency = getFrequency();

			String value = "";
			switch (frequency) {
				case 0:
					value = AppManager.getString(2131296747);
					break;
				case 1:
					value = AppManager.getString(2131296771);
					break;
				case 2:
					value = AppManager.getString(2131296756);
					break;
				case 3:
					value = AppManager.getString(2131296772);
					break;
			}

			return value;
		}

		private int getFrequency() {
			return mModel.getFrequency();
		}

		/**
		 * Creates a new ArrayAdapter on every call, unlike the position and weekday models, which
		 * keep one per instance.
		 */
		@Override
		ArrayAdapter getAdapter() {
			return ArrayAdapter.createFromResource(mContext,
					2131558401,
					2130968755);
		}

		@Override
		int getCheckedPosition() {
			return getFrequency();
		}
	}

	/**
	 * Interval row: it shows the interval formatted for the current frequency, and a click on it
	 * is handled in onItemClick.
	 */
	private class EveryViewModel extends BaseAdapterViewModel {

		@Override
		protected int getViewType() {
			return 1;
		}

		@Override
		protected String getName() {
			return AppManager.getString(2131296598);
		}

		@Override
		protected String getValue() {
			return RecurringUtils.getEveryString(mModel.getFrequency(), mModel.getInterval());
		}

		private int getEvery() {
			return mModel.getInterval();
		}
	}

	/**
	 * Weekday checkbox row. The checked state is not kept here; DayViewHolder reads it from the
	 * model.
	 */
	private class DayViewModel extends BaseAdapterViewModel {

		private int mDayNumber;

		DayViewModel(int dayNumber) {
			mDayNumber = dayNumber;
		}

		@Override
		int getViewType() {
			return 3;
		}

		@Override
		String getName() {
			return RecurringUtils.formatWeekDay(mDayNumber);
		}

		@Override
		String getValue() {
			return null;
		}

		int getDayNumber() {
			return mDayNumber;
		}
	}

	/**
	 * Switch row for yearly days-of-week. setChecked writes the flag straight to the model, which
	 * addYearlyFrequencyViewModels reads to decide on the spinner rows.
	 */
	private class DaysOfWeekViewModel extends BaseRadioButtonViewModel {

		@Override
		boolean isChecked() {
			return mModel.isDaysOfWeek();
		}

		@Override
		void setChecked(boolean checked) {
			mModel.setDaysOfWeek(checked);
		}

		@Override
		int getViewType() {
			return 10;
		}

		@Override
		String getName() {
			return AppManager.getString(2131296596);
		}

		@Override
		String getValue() {
			return null;
		}
	}

	private class DayOnEachViewModel extends BaseRadioButtonViewModel {

		@Override
		boolean isChecked() {
			return mModel.isDayOnEach();
		}

		/**
		 * Only a check is forwarded to setDayOnEach and an uncheck is ignored, so the state shown
		 * after a rebuild is whatever isDayOnEach then reports.
		 */
		@Override
		void setChecked(boolean checked) {
			if (checked) {
				mModel.setDayOnEach();
			}
		}

		@Override
		int getViewType() {
			return 4;
		}

		@Override
		String getName() {
			return AppManager.getString(2131296597);
		}

		@Override
		String getValue() {
			return null;
		}
	}

	private class DayOnTheViewModel extends BaseRadioButtonViewModel {

		@Override
		boolean isChecked() {
			return mModel.isDayOnThe();
		}

		/**
		 * Same rule as DayOnEachViewModel: only a check reaches the model.
		 */
		@Override
		void setChecked(boolean checked) {
			if (checked) {
				mModel.setDayOnThe();
			}
		}

		@Override
		int getViewType() {
			return 5;
		}

		@Override
		String getName() {
			return AppManager.getString(2131296600);
		}

		@Override
		String getValue() {
			return null;
		}
	}

	private class MonthlyPositionViewModel extends BaseSpinnerViewModel {

		/**
		 * Built once per instance from mContext. Because updateModels creates new view models,
		 * each rebuild brings a new adapter.
		 */
		private final ArrayAdapter ADAPTER = ArrayAdapter.createFromResource(mContext,
				2131558402,
				2130968755);

		@Override
		ArrayAdapter getAdapter() {
			return ADAPTER;
		}

		/**
		 * Maps the model position to a spinner index: a positive position p selects index p - 1 (3
		 * selects index 2), and 0 or below selects index 5.
		 */
		@Override
		int getCheckedPosition() {
			return mModel.getPosition() > 0 ? mModel.getPosition() - 1 : 5;
		}

		@Override
		int getViewType() {
			return 6;
		}

		@Override
		String getName() {
			return AppManager.getString(2131296598);
		}

		@Override
		String getValue() {
			return RecurringUtils.formatPosition(mModel.getPosition());
		}
	}

	private class MonthlyDayViewModel extends BaseSpinnerViewModel {

		private final ArrayAdapter ADAPTER = ArrayAdapter.createFromResource(mContext,
				2131558400,
				2130968755);

		@Override
		ArrayAdapter getAdapter() {
			return ADAPTER;
		}

		/**
		 * Weekday numbers start at 1, so weekday 1 selects index 0 and weekday 7 selects index 6.
		 */
		@Override
		int getCheckedPosition() {
			return mModel.getMonthlyWeekDay() - 1;
		}

		@Override
		int getViewType() {
			return 7;
		}

		@Override
		String getName() {
			return AppManager.getString(2131296595);
		}

		@Override
		String getValue() {
			return RecurringUtils.formatWeekDay(mModel.getMonthlyWeekDay());
		}
	}

	/**
	 * Differs from its parent only in view type, which routes it to YearlyPositionViewHolder and
	 * its setYearlyPosition write.
	 */
	private class YearlyPositionViewModel extends MonthlyPositionViewModel {

		@Override
		int getViewType() {
			return 11;
		}
	}

	/**
	 * Differs from its parent only in view type, which routes it to YearlyWeekDayViewHolder.
	 */
	private class YearlyDayViewModel extends MonthlyDayViewModel {

		@Override
		int getViewType() {
			return 12;
		}
	}

	/**
	 * Month-day calendar row with no label or value; it only exposes the model's selected month
	 * days.
	 */
	private class DaysCalendarViewModel extends BaseAdapterViewModel {

		@Override
		int getViewType() {
			return 8;
		}

		@Override
		String getName() {
			return null;
		}

		@Override
		String getValue() {
			return null;
		}

		Collection<Integer> getActivatedDays() {
			return mModel.getMonthDays();
		}
	}

	/**
	 * Inherits the empty label and value, and MonthsCalendarViewHolder reads getActivatedMonths
	 * instead of the days.
	 */
	private class MonthsCalendarViewModel extends DaysCalendarViewModel {

		@Override
		int getViewType() {
			return 9;
		}

		Collection<Integer> getActivatedMonths() {
			return mModel.getYearMonths();
		}
	}

	private class DescriptionViewModel extends BaseAdapterViewModel {

		@Override
		protected int getViewType() {
			return 2;
		}

		@Override
		protected String getName() {
			return null;
		}

		@Override
		protected String getValue() {
			// Recomputed on every bind from the model, so after each rebuild the text matches the
			// current rule. It is passed into a string resource as a format argument.
			final String description = RecurringUtils.makeDescription(mModel);
			return AppManager.getString(2131296452, description);
		}
	}

	class FrequencyViewHolder extends SpinnerViewHolder {

		FrequencyViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Stores the spinner index directly as the frequency code, then the rebuild swaps the
		 * option rows; index 2, for example, brings in the monthly rows.
		 */
		@Override
		void onSpinnerItemSelected(int position) {
			super.onSpinnerItemSelected(position);

			mModel.setFrequency(position);
			updateModels();
		}
	}

	class MonthlyPositionViewHolder extends SpinnerViewHolder {

		MonthlyPositionViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * RecurringUtils.resolvePosition converts the index before it is stored, and the rebuild
		 * refreshes the spinner and description.
		 */
		@Override
		void onSpinnerItemSelected(int position) {
			super.onSpinnerItemSelected(position);

			mModel.setMonthlyPosition(RecurringUtils.resolvePosition(position));
			updateModels();
		}
	}

	class MonthlyWeekDayViewHolder extends SpinnerViewHolder {

		MonthlyWeekDayViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * resolveDayPosition converts the index before it is stored as the monthly weekday.
		 */
		@Override
		void onSpinnerItemSelected(int position) {
			super.onSpinnerItemSelected(position);

			mModel.setMonthlyWeekDay(RecurringUtils.resolveDayPosition(position));
			updateModels();
		}
	}

	class YearlyPositionViewHolder extends SpinnerViewHolder {

		YearlyPositionViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Same conversion as the monthly holder, but the result goes to the yearly position.
		 */
		@Override
		void onSpinnerItemSelected(int position) {
			super.onSpinnerItemSelected(position);

			mModel.setYearlyPosition(RecurringUtils.resolvePosition(position));
			updateModels();
		}
	}

	class YearlyWeekDayViewHolder extends SpinnerViewHolder {

		YearlyWeekDayViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Same conversion as the monthly weekday holder, but the result is stored as the yearly
		 * weekday.
		 */
		@Override
		void onSpinnerItemSelected(int position) {
			super.onSpinnerItemSelected(position);

			mModel.setYearlyWeekDay(RecurringUtils.resolveDayPosition(position));
			updateModels();
		}
	}

	class DaysCalendarViewHolder extends BaseAdapterViewHolder {

		DaysCalendarViewHolder(View itemView) {
			super(itemView);

			// Set once at construction, and MonthsCalendarViewHolder inherits it through super.
			itemView.setBackgroundColor(Color.WHITE);
		}

		/**
		 * Each bind replaces the previous listener, so a recycled holder writes only to the days
		 * it now shows. Every toggle adds or removes the day in the model and then rebuilds.
		 */
		@Override
		void bind(final BaseAdapterViewModel item) {
			final DaysCalendarViewModel calendarViewModel = (DaysCalendarViewModel) item;

			final DaysCalendarView calendarView = (DaysCalendarView) itemView;
			calendarView.setActivatedDays(calendarViewModel.getActivatedDays());
			calendarView.setListener(new CalendarView.OnCalendarViewListener() {
				@Override
				public void onValueStateChanged(int day, boolean activated) {
					if (activated) {
						mModel.addMonthDay(day);
					} else {
						mModel.removeMonthDay(day);
					}

					updateModels();
				}
			});
		}
	}

	class MonthsCalendarViewHolder extends DaysCalendarViewHolder {

		MonthsCalendarViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Replaces the parent's bind entirely: it shows the model's months and toggles them with
		 * addYearMonth and removeYearMonth.
		 */
		@Override
		void bind(BaseAdapterViewModel item) {
			final MonthsCalendarViewModel calendarViewModel = (MonthsCalendarViewModel) item;

			final MonthsCalendarView calendarView = (MonthsCalendarView) itemView;
			calendarView.setActivatedMonths(calendarViewModel.getActivatedMonths());
			calendarView.setListener(new CalendarView.OnCalendarViewListener() {
				@Override
				public void onValueStateChanged(int month, boolean activated) {
					if (activated) {
						mModel.addYearMonth(month);
					} else {
						mModel.removeYearMonth(month);
					}

					updateModels();
				}
			});
		}
	}

	class RadioButtonViewHolder extends BaseAdapterViewHolder {

		TextView mKeyTextView;

		RadioButton mRadioButton;

		RadioButtonViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		void bind(BaseAdapterViewModel item) {
			final BaseRadioButtonViewModel radioButtonViewModel = (BaseRadioButtonViewModel) item;

			mKeyTextView.setText(item.getName());

			// Clearing the listener first means that restoring model state on a recycled row does
			// not fire the old listener and its updateModels.
			mRadioButton.setOnCheckedChangeListener(null);
			mRadioButton.setChecked(radioButtonViewModel.isChecked());
			mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					radioButtonViewModel.setChecked(isChecked);

					updateModels();
				}
			});

			// A tap anywhere on the row flips the button, and the change then goes through the
			// listener above.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mRadioButton.setChecked(!mRadioButton.isChecked());
				}
			});
		}
	}

	class DayViewHolder extends BaseAdapterViewHolder {

		TextView mKeyTextView;

		CheckBox mCheckBox;

		DayViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		void bind(final BaseAdapterViewModel item) {
			final DayViewModel dayViewModel = (DayViewModel) item;

			mKeyTextView.setText(item.getName());

			mCheckBox.setOnCheckedChangeListener(null);
			// Cleared first for the same reason as in RadioButtonViewHolder. The checked state
			// comes from the model's weekday set.
			mCheckBox.setChecked(mModel.hasWeekDay(dayViewModel.getDayNumber()));
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking adds the day number to the model and unchecking removes it, then
					// updateModels rebuilds the rows and description.
					if (isChecked) {
						mModel.addWeekDay(dayViewModel.getDayNumber());
					} else {
						mModel.removeWeekDay(dayViewModel.getDayNumber());
					}

					updateModels();
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCheckBox.setChecked(!mCheckBox.isChecked());
				}
			});
		}
	}

	public interface OnReminderCustomRepeatAdapterListener {

		/**
		 * Receives the model's current interval when the interval row is clicked.
		 */
		void onEveryItemClick(int every);
	}

	private class DescriptionViewHolder extends BaseAdapterViewHolder {

		DescriptionViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * The whole item view is cast to TextView, so the inflated layout's root must be a
		 * TextView.
		 */
		@Override
		void bind(BaseAdapterViewModel item) {
			((TextView) itemView).setText(item.getValue());
		}
	}
}
