/*
 * Shows role names as editable text rows backed by a RolesListViewModel, which the adapter
 * observes from construction on. Typing in a row writes the text straight into that row's
 * RoleViewModel and marks it changed. Focus changes are passed to the listener after the event
 * finishes. Model change codes 0 to 3 each reload the whole list, and only code 0 also reports a
 * role added at position 0. The first row, and the second row while a new first role requests
 * focus, get extra top padding.
 */
package com.symezo.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.ui.adapters.viewholders.BaseVH;
import com.symezo.android.ui.decorators.TopOffsetAdapter;
import com.symezo.android.ui.models.RoleViewModel;
import com.symezo.android.ui.models.RolesListViewModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.KeyboardUtil;

public class RolesAdapter extends RecyclerView.Adapter<RolesAdapter.RoleVH> implements TopOffsetAdapter, ModelObserver
{
	public interface RolesAdapterListener
	{
		void onRoleNameChanged();
		void onRoleAdded(int position);
		void onRoleFocusChanged(RoleViewModel model, boolean hasFocus);
	}

	class RoleVH extends BaseVH implements TextWatcher
	{
		EditText mEditText;

		private RoleViewModel mRoleViewModel;

		private boolean mEditable;

		RoleVH(View itemView)
		{
			super(itemView);
			ButterKnife.inject(this, itemView);
		}

		void bind(RoleViewModel model, boolean extraPadding, boolean editable)
		{
			mRoleViewModel = model;
			mEditable = editable;

			// The watcher is detached while the text is replaced, so loading a name into a
			// recycled row neither writes it back nor marks the role changed.
			mEditText.removeTextChangedListener(this);
			mEditText.setText(model.getName());
			mEditText.addTextChangedListener(this);

			mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, final boolean hasFocus)
				{
					// Posted to run after the current focus change finishes. The posted code reads
					// mRoleViewModel when it runs, so a rebind in between reports the newer model.
					v.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (mListener != null)
							{
								mListener.onRoleFocusChanged(mRoleViewModel, hasFocus);
							}
							if (hasFocus)
							{
								KeyboardUtil.showSoftKeyboard(mEditText);
							}
						}
					});
				}
			});

			if (editable)
			{
				mEditText.setEnabled(true);

				// Focus is requested only when the model asks for it and the field lacks it. The
				// cursor is first moved to the end of the existing text.
				if (model.isRequestFocus() && !mEditText.hasFocus())
				{
					mEditText.setSelection(mEditText.length());
					mEditText.requestFocus();
				}
				// Clears focus left on a recycled field whose new model does not request it.
				if (!model.isRequestFocus() && mEditText.hasFocus())
				{
					mEditText.clearFocus();
				}
			}
			else
			{
				mEditText.setEnabled(false);
			}

			// Only the top padding changes: the extra size when getTopOffset is positive for this
			// row, otherwise 0, which undoes padding left on a recycled row.
			itemView.setPadding(itemView.getPaddingLeft(),
								extraPadding ? AppManager.getDimensionPixelSize(2131362013) : 0,
								itemView.getPaddingRight(),
								itemView.getPaddingBottom());
		}

		@Override
		public boolean isSwipeEnabledForClickedView()
		{
			// Reflects whether the list was editable when this row was last bound.
			return mEditable;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Each keystroke updates the model directly and flags it as changed before the
			// listener is told.
			mRoleViewModel.setName(s.toString());
			mRoleViewModel.setChanged(true);
			if (mListener != null)
			{
				mListener.onRoleNameChanged();
			}
		}
	}

	/**
	 * Read once when the class loads and shared by all instances, so AppManager must already
	 * resolve dimensions on first use of this class.
	 */
	private static final int mOffset = AppManager.getDimensionPixelSize(2131362011);

	private RolesListViewModel mModel;
	private RolesAdapterListener mListener;

	public RolesAdapter(RolesListViewModel model)
	{
		mModel = model;
		// From here on, the model reports changes through onModelChanged.
		mModel.registerObserver(this);
	}

	public void setListener(RolesAdapterListener listener)
	{
		mListener = listener;
	}

	@Override
	public RoleVH onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new RoleVH(inflater.inflate(2130968726, parent, false));
	}

	@Override
	public void onBindViewHolder(RoleVH holder, int position)
	{
		// extraPadding is true exactly for rows that getTopOffset offsets. Editability comes from
		// the list model, not the single role.
		holder.bind(getModel(position), getTopOffset(position) > 0, mModel.isEditable());
	}

	@Override
	public int getItemCount()
	{
		return mModel.getRolesCount();
	}

	private RoleViewModel getModel(int position)
	{
		return mModel.getRole(position);
	}

	@Override
	public void onModelChanged(int what, Object model)
	{
		switch (what)
		{
			// Code 0 is the only one that also reports an added role, always at position 0. Codes
			// 1 to 3 only reload, and any other code is ignored.
			case 0:
				notifyDataSetChanged();
				if (mListener != null)
				{
					mListener.onRoleAdded(0);
				}
				break;
			case 1:
				notifyDataSetChanged();
				break;
			case 2:
				notifyDataSetChanged();
				break;
			case 3:
				notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	@Override
	public void onModelChanged(Object model) {}

	@Override
	public int getTopOffset(int position)
	{
		// Example: position 0 always gets mOffset. Position 1 gets it only while role 0 is new and
		// requesting focus, and gets 0 otherwise, as do positions 2 and up.
		int offset = 0;
		if (position == 0)
		{
			offset = mOffset;
		}
		else if (position == 1 && getModel(0).isNew() && getModel(0).isRequestFocus())
		{
			offset = mOffset;
		}
		return offset;
	}
}
