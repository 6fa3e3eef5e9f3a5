/*
 * Shows contacts as a checkable list, sorted by email and grouped under headers by the email's
 * first letter. swapCursor reads each cursor row into a model and collects the models in a
 * HashSet, so rows that InviteModel's equality treats as equal appear once; it then sorts the
 * result. The checked state is a set of email strings. Binding, getCheckedModels, setCheckedEmails
 * and getInvitedModels all share that set, so a selection follows the email rather than the row
 * position and survives re-sorting or filtering. Each checkbox toggle is also passed to the
 * optional OnCheckListener.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.views.RoundView;
import com.symezo.android.utils.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsListAdapter extends DecoratedRecyclerAdapter<InviteModel, ContactsListAdapter.ViewHolder>
{
	public static final String TAG = ContactsListAdapter.class.getSimpleName();

	public static interface OnCheckListener
	{
		public void onCheckedChange(boolean isChecked, String email);
	}

	private OnCheckListener mListener;
	/**
	 * Emails of checked contacts. Two models with the same email therefore share one checked
	 * state.
	 */
	private Set<String> mCheckedModels = new HashSet<>();

	public ContactsListAdapter(Context context)
	{
		super(context);
	}

	public String[] getCheckedModels()
	{
		return mCheckedModels.toArray(new String[mCheckedModels.size()]);
	}

	/**
	 * Adds to the current selection rather than replacing it. An email that is already checked
	 * stays in the set once.
	 */
	public void setCheckedEmails(String[] emails)
	{
		mCheckedModels.addAll(Arrays.asList(emails));
		notifyDataSetChanged();
	}

	/**
	 * Walks mModels, which holds the filtered list while a filter is active, so checked contacts
	 * hidden by the filter are left out. The checked count only presizes the list.
	 */
	public List<InviteModel> getInvitedModels()
	{
		List<InviteModel> models = new ArrayList<>(mCheckedModels.size());
		for (InviteModel model : mModels)
			if (mCheckedModels.contains(model.email))
				models.add(model);

		return models;
	}

	@Override
	protected int getHeaderLayoutRes(int viewType)
	{
		return 2130968730;
	}

	@Override
	protected InviteModel newAdapterModel()
	{
		return new InviteModel();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new ViewHolder(LayoutInflater.from(mContext).inflate(2130968719, parent, false));
	}

	@Override
	protected String getHeaderText(int position)
	{
		return mModels.get(position).email.substring(0, 1).toUpperCase();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		final InviteModel model = mModels.get(position);

		Images.displayAvatar(holder.avatarView, model.avatarUri);
		holder.nameView.setText(model.name);
		holder.emailView.setText(model.email);
		// Detach the old listener first. A recycled holder still carries the previous row's
		// listener, and setChecked would fire it and add or remove that row's email.
		holder.checkbox.setOnCheckedChangeListener(null);
		holder.checkbox.setChecked(mCheckedModels.contains(model.email));
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The listener captures this row's model, so the toggle updates the email of the
				// row that was bound.
				if (isChecked)
					mCheckedModels.add(model.email);
				else
					mCheckedModels.remove(model.email);

				if (mListener != null)
					mListener.onCheckedChange(isChecked, model.email);
			}
		});
	}

	@Override
	public void swapCursor(Cursor cursor)
	{
		// A null, closed or empty cursor clears the list and drops the filter snapshot.
		if (cursor == null || cursor.isClosed() || cursor.getCount() == 0)
		{
			mModels = new ArrayList<>();
			mOriginalValues = null;
			notifyDataSetChanged();
			return;
		}

		Set<InviteModel> models = new HashSet<>(cursor.getCount());
		if (cursor.moveToFirst())
		{
			do
			{
				InviteModel item = newAdapterModel();
				item.read(cursor);
				item.position = cursor.getPosition();
				models.add(item);

			}
			while (cursor.moveToNext());
		}

		// Sorted by email ignoring case, so "alice" comes before "Bob". This keeps equal initials
		// next to each other, so each header letter forms one run.
		mModels = new ArrayList<>(models);
		Collections.sort(mModels, new Comparator<InviteModel>()
		{
			@Override
			public int compare(InviteModel lhs, InviteModel rhs)
			{
				return lhs.email.compareToIgnoreCase(rhs.email);
			}
		});
		// Refresh the unfiltered snapshot only if a filter has already taken one. The full new
		// list is shown, and earlier filter text is not applied to it again.
		if (mOriginalValues != null)
			mOriginalValues = new ArrayList<>(mModels);

		notifyDataSetChanged();
	}

	public void setCheckListener(OnCheckListener listener)
	{
		mListener = listener;
	}

	/**
	 * Holds one contact row's views, which ButterKnife fills from the inflated item layout.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public RoundView avatarView;
		public TextView nameView;
		public TextView emailView;
		public CheckBox checkbox;

		public ViewHolder(View itemView)
		{
			super(itemView);
			ButterKnife.inject(this, itemView);
		}
	}
}
