/*
 * Base RecyclerView adapter for a settings list where each row is described by a view model in
 * mModels, and each holder binds itself from that model. Item count and view type both come from
 * the model list, which subclasses fill in updateModels; subclasses also decide dividers and
 * decoration heights and handle row taps in onItemClick. Checkbox and switch holders write the new
 * state into their model and then call updateModels, while the spinner holder opens a popup on tap
 * and passes the picked position to a hook.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.ui.views.SpinnerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSettingsAdapter extends RecyclerView.Adapter<BaseSettingsAdapter.BaseAdapterViewHolder> {
	final     Object                     mLock            = new Object();
	final     LayoutInflater             mLayoutInflater;
	protected List<BaseAdapterViewModel> mModels          = new ArrayList<BaseAdapterViewModel>();
	protected int                        mDecorationHeight = AppManager.getDimensionPixelSize(2131361980);
	protected final Context mContext;

	BaseSettingsAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * viewType is not consulted here: every row is inflated from one layout into a
	 * KeyValueViewHolder, whatever getItemViewType returned.
	 */
	@Override
	public BaseAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new KeyValueViewHolder(mLayoutInflater.inflate(2130968722, parent, false));
	}

	@Override
	public void onBindViewHolder(BaseAdapterViewHolder holder, int position) {
		holder.bind(getModel(position));
	}

	@Override
	public int getItemCount() {
		return mModels.size();
	}

	/**
	 * The type is whatever the model at this position reports, so mModels drives both the count
	 * and the types.
	 */
	@Override
	public int getItemViewType(int position) {
		return getModel(position).getViewType();
	}

	public abstract boolean showDivider(int position);

	public abstract int getTopDecorationHeight(int adapterPosition);

	protected BaseAdapterViewModel getModel(int position) {
		return mModels.get(position);
	}

	protected abstract void updateModels();

	protected abstract void onItemClick(BaseAdapterViewModel model);

	abstract class BaseAdapterViewHolder extends RecyclerView.ViewHolder {
		BaseAdapterViewHolder(View itemView) {
			super(itemView);
			// Injection runs in this base constructor, so subclass view fields are already set
			// when their own constructors continue; those fields have no initializers, so nothing
			// overwrites them afterwards.
			ButterKnife.inject(this, itemView);
		}

		abstract void bind(BaseAdapterViewModel model);
	}

	class KeyValueViewHolder extends BaseAdapterViewHolder {
		TextView mKeyTextView;
		TextView mValueTextView;

		KeyValueViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		void bind(final BaseAdapterViewModel model) {
			mKeyTextView.setText(model.getName());
			mValueTextView.setText(model.getValue());

			// Replaces any click listener left on a recycled row, so a tap reports the model that
			// was bound last.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onItemClick(model);
				}
			});
		}
	}

	class SpinnerViewHolder extends KeyValueViewHolder {
		SpinnerViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		void bind(final BaseAdapterViewModel model) {
			super.bind(model);

			// The model must be a BaseSpinnerViewModel and the value view a SpinnerView, or these
			// casts throw ClassCastException.
			final BaseSpinnerViewModel spinnerModel = (BaseSpinnerViewModel)model;

			final SpinnerView spinnerView = (SpinnerView)mValueTextView;
			spinnerView.setAdapter(spinnerModel.getAdapter());
			spinnerView.setCheckedPosition(spinnerModel.getCheckedPosition());

			final int popupWidth =
					AppManager.getDimensionPixelSize(2131362015);

			// The spinner's width is read at tap time, after layout: with a 300 px popup width and
			// a 200 px spinner, showPopup receives 300 and 100.
			spinnerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					spinnerView.showPopup(popupWidth, popupWidth - spinnerView.getWidth());
				}
			});
			spinnerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SpinnerViewHolder.this.onSpinnerItemSelected(position);
				}
			});

			// Overrides the row listener set by super.bind, so a tap anywhere on the row opens the
			// same popup instead of calling onItemClick.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					spinnerView.showPopup(popupWidth, popupWidth - spinnerView.getWidth());
				}
			});
		}

		/**
		 * Does nothing here; it runs with the picked position after each popup item click.
		 */
		void onSpinnerItemSelected(int position) {
		}
	}

	class CheckboxViewHolder extends BaseAdapterViewHolder {
		TextView mKeyTextView;
		CheckBox mCheckBox;

		CheckboxViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		void bind(BaseAdapterViewModel model) {
			// Throws ClassCastException unless the model is a BaseCheckBoxViewModel.
			final BaseCheckBoxViewModel checkBoxViewModel = (BaseCheckBoxViewModel)model;

			mKeyTextView.setText(model.getName());
			// Clearing the listener first stops setChecked from firing the previous binding's
			// listener, which would write this state into another model and call updateModels
			// during binding.
			mCheckBox.setOnCheckedChangeListener(null);
			mCheckBox.setChecked(checkBoxViewModel.isChecked());
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkBoxViewModel.setChecked(isChecked);

					CheckboxViewHolder.this.onCheckedChanged();
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggling the box fires the listener above, so a row tap updates the model
					// the same way a tap on the box does.
					mCheckBox.setChecked(!mCheckBox.isChecked());
				}
			});
		}

		/**
		 * Runs after the model has taken the new state; by default it rebuilds the models through
		 * updateModels.
		 */
		protected void onCheckedChanged() {
			updateModels();
		}
	}

	class SwitchViewHolder extends BaseAdapterViewHolder {
		TextView mKeyTextView;
		Switch   mSwitch;

		SwitchViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		void bind(BaseAdapterViewModel model) {
			// Any BaseRadioButtonViewModel is accepted here, including a BaseCheckBoxViewModel,
			// and the listener is cleared before setChecked for the same reason as in
			// CheckboxViewHolder.
			final BaseRadioButtonViewModel radioButtonModel = (BaseRadioButtonViewModel)model;

			mKeyTextView.setText(model.getName());
			mSwitch.setOnCheckedChangeListener(null);
			mSwitch.setChecked(radioButtonModel.isChecked());
			mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					radioButtonModel.setChecked(isChecked);

					BaseSettingsAdapter.this.updateModels();
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSwitch.setChecked(!mSwitch.isChecked());
				}
			});
		}
	}

	abstract class BaseAdapterViewModel {
		abstract int getViewType();

		abstract String getName();

		abstract String getValue();
	}

	/**
	 * Adds nothing to BaseRadioButtonViewModel; the separate type matters only to the cast in
	 * CheckboxViewHolder.bind.
	 */
	abstract class BaseCheckBoxViewModel extends BaseRadioButtonViewModel {
	}

	abstract class BaseRadioButtonViewModel extends BaseAdapterViewModel {
		abstract boolean isChecked();

		abstract void setChecked(boolean isChecked);
	}

	abstract class BaseSpinnerViewModel extends BaseAdapterViewModel {
		abstract ArrayAdapter getAdapter();

		abstract int getCheckedPosition();
	}

	/**
	 * Holds a fixed view type, name and value set in the constructor, for rows with no checked
	 * state or spinner.
	 */
	class SimpleAdapterViewModel extends BaseAdapterViewModel {
		private int    mViewType;
		private String mName;
		private String mValue;

		public SimpleAdapterViewModel(int viewType, String name, String value) {
			mViewType = viewType;
			mName = name;
			mValue = value;
		}

		@Override
		int getViewType() {
			return mViewType;
		}

		@Override
		String getName() {
			return mName;
		}

		@Override
		String getValue() {
			return mValue;
		}
	}
}
