/*
 * Shows a reminder's settings as three rows: its date and time, its repeat setting, and a
 * description. The two anonymous row models in updateModels read the shared DateTimeViewModel
 * whenever their getters are called rather than copying values, so a refresh shows the model's
 * current state. Clicks on the first two rows go to the listener. The description row shows text
 * only for recurring type 6.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.ui.models.DateTimeViewModel;
import com.symezo.android.ui.models.RecurringViewModel;
import com.symezo.android.utils.DateTimeUtils;
import com.symezo.android.utils.RecurringUtils;

public class ReminderSettingsAdapter extends BaseSettingsAdapter
{
	public interface OnReminderSettingsAdapterEventListener
	{
		void onDateTimeClick();
		void onRepeatClick();
	}

	private OnReminderSettingsAdapterEventListener mListener;

	/**
	 * Shared with the caller; every row's text is read from it.
	 */
	private DateTimeViewModel mModel;

	public ReminderSettingsAdapter(Context context, DateTimeViewModel model)
	{
		super(context);
		mModel = model;
		updateModels();
	}

	@Override
	protected void updateModels()
	{
		synchronized (mLock)
		{
			mModels.clear();

			mModels.add(new BaseAdapterViewModel()
			{
				@Override
				int getViewType()
				{
					return 0;
				}

				@Override
				String getName()
				{
					return AppManager.getString(2131296594);
				}

				@Override
				String getValue()
				{
					// Formats the model's stored time, in milliseconds, for display.
					return DateTimeUtils.toRemindTime(mModel.getCalendarMillis());
				}
			});

			mModels.add(new BaseAdapterViewModel()
			{
				@Override
				int getViewType()
				{
					return 1;
				}

				@Override
				String getName()
				{
					return AppManager.getString(2131296602);
				}

				@Override
				String getValue()
				{
					RecurringViewModel recModel = mModel.getRecurringModel();
					// Shows the name resource that the nested recurring model reports for its
					// current type.
					return AppManager.getString(recModel.getNameResId());
				}
			});

			mModels.add(new DescriptionViewModel());
		}
		notifyDataSetChanged();
	}

	@Override
	public BaseAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		BaseAdapterViewHolder vh;
		switch (viewType)
		{
			case 2:
				// Only the description type needs its own holder; types 0 and 1 use the base
				// adapter's holders.
				vh = new DescriptionViewHolder(mLayoutInflater.inflate(2130968714, parent, false));
				break;
			default:
				vh = super.onCreateViewHolder(parent, viewType);
				break;
		}
		return vh;
	}

	public void setListener(OnReminderSettingsAdapterEventListener listener)
	{
		mListener = listener;
	}

	@Override
	public int getTopDecorationHeight(int position)
	{
		// Example: positions 0 and 1 (types 0 and 1) each get the top spacing, and position 2 (the
		// description, type 2) gets 0.
		return getItemViewType(position) == 2 ? 0 : AppManager.getDimensionPixelSize(2131361980);
	}

	@Override
	public boolean showDivider(int position)
	{
		// No row draws a divider; rows are separated only by the top spacing.
		return false;
	}

	@Override
	protected void onItemClick(BaseAdapterViewModel model)
	{
		// Clicks are dropped while no listener is set. The description row's type 2 matches
		// neither branch.
		if (mListener != null)
		{
			// view type 0: date/time row, view type 1: repeat row
			if (model.getViewType() == 0)
			{
				mListener.onDateTimeClick();
			}
			else if (model.getViewType() == 1)
			{
				mListener.onRepeatClick();
			}
		}
	}

	private class DescriptionViewModel extends BaseAdapterViewModel
	{
		@Override
		protected int getViewType()
		{
			return 2;
		}

		@Override
		protected String getName()
		{
			return null;
		}

		@Override
		protected String getValue()
		{
			String description;
			// The text comes from the nested recurring model. Null for any type other than 6
			// leaves the row empty.
			if (mModel.getRecurringType() == 6)
			{
				String descr = RecurringUtils.makeDescription(mModel.getRecurringModel());
				description = AppManager.getString(2131296452, descr);
			}
			else
			{
				description = null;
			}
			return description;
		}
	}

	private class DescriptionViewHolder extends BaseAdapterViewHolder
	{
		DescriptionViewHolder(View itemView)
		{
			super(itemView);
		}

		@Override
		void bind(BaseAdapterViewModel model)
		{
			TextView textView = (TextView) itemView;
			textView.setText(model.getValue());
		}
	}
}
