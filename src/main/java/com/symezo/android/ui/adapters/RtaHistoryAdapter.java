/*
 * Shows a history list built from RtaHistoryItemViewModel entries, with an optional last "created"
 * row. That row is drawn from a stored profile and creation time rather than from a list model.
 * showCreated adds or removes it, and getItemCount, getItemViewType and getModel all account for
 * it. Each row picks its dot image from its position and the total count, so the first, middle and
 * last rows get different images.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.models.ProfileViewModel;
import com.symezo.android.ui.models.RtaHistoryItemViewModel;
import com.symezo.android.utils.DateTimeUtils;
import com.symezo.android.utils.Images;
import com.symezo.android.utils.Views;

import java.util.List;

public class RtaHistoryAdapter extends DecoratedRecyclerAdapter<RtaHistoryItemViewModel, RtaHistoryAdapter.RtaHistoryViewHolder>
{
	static class RtaHistoryViewHolder extends RecyclerView.ViewHolder
	{
		ImageView mImageViewDot;
		TextView mTextViewTitle;
		TextView mTextViewUsername;
		TextView mTextViewDate;
		ImageView mImageViewAvatar;

		RtaHistoryViewHolder(View itemView)
		{
			super(itemView);
			ButterKnife.inject(this, itemView);
		}

		public void bind(RtaHistoryItemViewModel model, int position, int count)
		{
			// Example with count 3: position 0 uses the first-row image, position 1 the middle
			// image, and position 2 the last image with FIT_START. With count 1, position 0 takes
			// its single-row image.
			if (position == 0)
			{
				mImageViewDot.setImageResource(count > 1 ? 2130837987 : 2130837988);
				mImageViewDot.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			else if (position == count - 1)
			{
				mImageViewDot.setImageResource(2130837985);
				mImageViewDot.setScaleType(ImageView.ScaleType.FIT_START);
			}
			else
			{
				mImageViewDot.setImageResource(2130837986);
				mImageViewDot.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			mTextViewTitle.setText(model.makeTitleString());

			mTextViewUsername.setText(model.makeUserNameString());

			mTextViewDate.setText(model.makeProcessedAtString());

			// The avatar is hidden when there is no avatar text and shown again when a recycled
			// row gets one.
			if (!TextUtils.isEmpty(model.getUserAvatar()))
			{
				Views.show(mImageViewAvatar);
				Images.displayAvatar(mImageViewAvatar, model.getUserAvatar());
			}
			else
			{
				Views.gone(mImageViewAvatar);
			}
		}
	}

	/**
	 * Not static because it reads the adapter's mProfile and mCreatedAt. It never reads the model
	 * argument, which is null for this row.
	 */
	class CreatedViewHolder extends RtaHistoryViewHolder
	{
		CreatedViewHolder(View itemView)
		{
			super(itemView);
		}

		@Override
		public void bind(RtaHistoryItemViewModel model, int position, int count)
		{
			if (position == 0)
			{
				mImageViewDot.setImageResource(count > 1 ? 2130837987 : 2130837988);
				mImageViewDot.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			else if (position == count - 1)
			{
				mImageViewDot.setImageResource(2130837985);
				mImageViewDot.setScaleType(ImageView.ScaleType.FIT_START);
			}
			else
			{
				mImageViewDot.setImageResource(2130837986);
				mImageViewDot.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			mTextViewTitle.setText(2131296713);

			Views.setTextAndVisibility(mTextViewUsername, mProfile.getAvailableName());

			mTextViewDate.setText(DateTimeUtils.toRtaHistoryTime(mCreatedAt));
			// A creation time of 0 or below hides the date view.
			Views.setVisible(mTextViewDate, mCreatedAt > 0);

			String avatar = mProfile.getAvatar();
			if (!TextUtils.isEmpty(avatar))
			{
				Views.show(mImageViewAvatar);
				Images.displayAvatar(mImageViewAvatar, avatar);
			}
			else
			{
				Views.gone(mImageViewAvatar);
			}
		}
	}

	private long mCreatedAt;
	/**
	 * Starts as an empty profile, so mProfile is not null before readProfile succeeds.
	 */
	private ProfileViewModel mProfile = new ProfileViewModel();
	private boolean mShowCreated;

	public RtaHistoryAdapter(Context context)
	{
		super(context);
	}

	@Override
	protected RtaHistoryItemViewModel newAdapterModel()
	{
		return new RtaHistoryItemViewModel();
	}

	@Override
	public RtaHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(2130968728, parent, false);
		// Both view types inflate one layout; type 1 only changes which bind runs.
		return viewType == 0 ? new RtaHistoryViewHolder(itemView) : new CreatedViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RtaHistoryViewHolder holder, int position)
	{
		// For the created row getModel returns null, which CreatedViewHolder.bind tolerates
		// because it ignores the model.
		holder.bind(getModel(position), position, getItemCount());
	}

	@Override
	public int getItemCount()
	{
		// Example: 4 history models with showCreated(true) give 5 rows, and the created row is
		// position 4.
		return super.getItemCount() + (mShowCreated ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position)
	{
		// the "created" entry is the last row when shown
		return mShowCreated && position == getItemCount() - 1 ? 1 : super.getItemViewType(position);
	}

	@Override
	public RtaHistoryItemViewModel getModel(int pos)
	{
		// Positions past the list, which here means only the created row, map to null instead of
		// calling the base getter.
		return pos < mModels.size() ? super.getModel(pos) : null;
	}

	public void updateModels(List<RtaHistoryItemViewModel> models)
	{
		// Replaces the list contents; the created-row flag stays as it was.
		mModels.clear();
		mModels.addAll(models);
		notifyDataSetChanged();
	}

	public void setCreatedAt(long createdAt)
	{
		// Only stores the value. Nothing is refreshed, so it appears on the next bind.
		this.mCreatedAt = createdAt;
	}

	public void readProfile(Cursor cursor)
	{
		// A null or empty cursor leaves the previous profile unchanged. Only the first row is
		// read, and the list is not refreshed.
		if (cursor != null && cursor.moveToFirst())
		{
			mProfile.read(cursor);
		}
	}

	public void showCreated(boolean show)
	{
		// Refreshes only when the flag actually changes, since the row count depends on it.
		if (mShowCreated != show)
		{
			this.mShowCreated = show;
			notifyDataSetChanged();
		}
	}
}
