/*
 * Lists the repeat choices for a reminder: seven choice rows for recurring types 0 through 6,
 * followed by a description row, all built by updateModels. The shared RecurringViewModel holds
 * the selected recurring type. Each radio row reads that type when bound and writes it when
 * checked, then refreshes the list so the previous choice unchecks. Type 6 is built with view type
 * 1, so it gets the base adapter's holder instead of a radio row. Clicking it calls onCustomClick,
 * and the description row shows text only while type 6 is selected.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.models.RecurringViewModel;
import com.symezo.android.utils.RecurringUtils;

public class ReminderRepeatAdapter extends BaseSettingsAdapter
{
	public interface OnReminderRepeatAdapterEventListener
	{
		void onCheckedChanged();
		void onCustomClick();
	}

	/**
	 * Optional; every call through it is guarded by a null check.
	 */
	private OnReminderRepeatAdapterEventListener mListener;

	/**
	 * Shared with the caller. Rows read the selected type from it and write the new type into it,
	 * so the caller sees the user's choice here.
	 */
	private RecurringViewModel mModel;

	public ReminderRepeatAdapter(Context context, RecurringViewModel model)
	{
		super(context);
		mModel = model;
		// Fills the row list during construction, so the adapter has its rows before first use.
		updateModels();
	}

	public void setListener(OnReminderRepeatAdapterEventListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void updateModels()
	{
		// The list is cleared and refilled inside mLock, and notifyDataSetChanged runs only after
		// the block is left.
		synchronized (mLock)
		{
			mModels.clear();

			// view type 0: radio button row, view type 1: custom row
			mModels.add(new RepeatViewModel(0, 0));
			mModels.add(new RepeatViewModel(1, 0));
			mModels.add(new RepeatViewModel(2, 0));
			mModels.add(new RepeatViewModel(3, 0));
			mModels.add(new RepeatViewModel(4, 0));
			mModels.add(new RepeatViewModel(5, 0));
			// Recurring type 6 is given view type 1, which onCreateViewHolder sends to the base
			// class, so this row gets no RepeatViewHolder and no radio button.
			mModels.add(new RepeatViewModel(6, 1));

			// Always the last row. Its getViewType returns 2, which onCreateViewHolder maps to a
			// DescriptionViewHolder.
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
			case 0:
				vh = new RepeatViewHolder(mLayoutInflater.inflate(R.layout.item_repeat_radio, parent, false));
				break;
			case 2:
				// DescriptionViewHolder.bind casts the inflated root to TextView, so this layout's
				// root must be a TextView.
				vh = new DescriptionViewHolder(mLayoutInflater.inflate(2130968714, parent, false));
				break;
			default:
				// Covers view type 1, the type-6 row, along with any type not handled above.
				vh = super.onCreateViewHolder(parent, viewType);
				break;
		}
		return vh;
	}

	@Override
	public int getTopDecorationHeight(int position)
	{
		// Example: position 0 gets the spacing, positions 1 to 5 get 0, position 6 (view type 1)
		// gets the spacing again, and position 7 (the description, type 2) gets 0.
		return position == 0 || getItemViewType(position) == 1 ? AppManager.getDimensionPixelSize(2131361980) : 0;
	}

	@Override
	public boolean showDivider(int position)
	{
		// Matches the spacing rule: rows with top spacing draw no divider. Positions 0 and 6 have
		// none, while positions 1 to 5 and the description row show one.
		return position != 0 && getItemViewType(position) != 1;
	}

	@Override
	protected void onItemClick(BaseAdapterViewModel model)
	{
		// Only recurring type 6 is acted on here. Radio rows change the selection through their
		// own click and check listeners in RepeatViewHolder.bind.
		RepeatViewModel repeatVM = (RepeatViewModel) model;
		// recurring type 6 is the custom repeat
		if (repeatVM.mRecurringType == 6 && mListener != null)
		{
			mListener.onCustomClick();
		}
	}

	/**
	 * Radio row holder. ReminderRepeatAdapter$RepeatViewHolder$$ViewInjector.inject sets its two
	 * view fields.
	 */
	class RepeatViewHolder extends BaseAdapterViewHolder
	{
		TextView mKeyTextView;
		RadioButton mRadioButton;

		RepeatViewHolder(View itemView)
		{
			super(itemView);
		}

		@Override
		void bind(final BaseAdapterViewModel model)
		{
			mKeyTextView.setText(model.getName());

			// The old listener is detached before setChecked. Otherwise, restoring state on a
			// recycled row would fire it and write that row's type into the model.
			mRadioButton.setOnCheckedChangeListener(null);
			// Checked only when this row's type equals the model's selected type, so after a
			// refresh at most one radio is on.
			mRadioButton.setChecked(((RepeatViewModel) model).mRecurringType == mModel.getRecurringType());
			mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Unchecking does nothing; only the row that becomes checked updates the
					// model.
					if (isChecked)
					{
						mModel.setRecurringType(((RepeatViewModel) model).mRecurringType);
						// Each button sits in its own row, so rebinding every row is what unchecks
						// the previously selected one.
						notifyDataSetChanged();
						if (mListener != null)
						{
							mListener.onCheckedChanged();
						}
					}
				}
			});

			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the row checks the radio. A row that is already checked stays
					// checked.
					mRadioButton.setChecked(true);
				}
			});
		}
	}

	/**
	 * Row model pairing one recurring type number with the view type that decides which holder
	 * renders it.
	 */
	private class RepeatViewModel extends BaseAdapterViewModel
	{
		private int mRecurringType;
		private int mViewType;

		RepeatViewModel(int recurringType, int viewType)
		{
			mRecurringType = recurringType;
			mViewType = viewType;
		}

		@Override
		int getViewType()
		{
			return mViewType;
		}

		@Override
		String getName()
		{
			String name;
			switch (mRecurringType)
			{
				case 0:
					name = AppManager.getString(2131296708);
					break;
				case 1:
					name = AppManager.getString(2131296703);
					break;
				case 2:
					name = AppManager.getString(2131296706);
					break;
				case 3:
					name = AppManager.getString(2131296705);
					break;
				case 4:
					name = AppManager.getString(2131296704);
					break;
				case 5:
					name = AppManager.getString(2131296707);
					break;
				case 6:
					name = AppManager.getString(2131296702);
					break;
				default:
					// Types outside 0 to 6 get an empty label; updateModels creates only 0 to 6.
					name = "";
					break;
			}
			return name;
		}

		@Override
		String getValue()
		{
			return null;
		}
	}

	/**
	 * Description row model whose text is recomputed from mModel each time getValue is called.
	 */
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
			// Only type 6 has a description, built from the whole recurring model and placed into
			// a format string. Any other type gives null.
			if (mModel.getRecurringType() == 6)
			{
				String descr = RecurringUtils.makeDescription(mModel);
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
			// The layout root itself is the TextView. setText(null) for types other than 6 clears
			// text left on a recycled holder.
			TextView textView = (TextView) itemView;
			textView.setText(model.getValue());
		}
	}
}
