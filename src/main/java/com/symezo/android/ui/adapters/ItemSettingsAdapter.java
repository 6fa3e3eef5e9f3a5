/*
 * Builds the rows of an item's sharing settings from an ItemViewModel. The rows are rebuilt when
 * the model reports change 16, when the inline date selection is toggled, or when state is
 * restored. Rows are identified by view type: 0 public access, 2 expiration date, 3 no-expiration
 * checkbox, 4 date picker entry, 1 public downloading, 5 protection. Type 2 appears only while
 * publishing is on, and types 3 and 4 only while selection is also expanded. Clicks on type 2
 * toggle that expansion, while clicks on 4 and 5 go to the listener.
 */
package com.symezo.android.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.symezo.android.AppManager;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.DateTimeUtils;

public class ItemSettingsAdapter extends BaseSettingsAdapter implements ModelObserver {
    /**
     * Whether rows 3 and 4 are shown. It is toggled by clicking row 2 and kept across recreation
     * only through the saved-state bundle.
     */
    private boolean mExpirationDateSelectionEnabled;
    /**
     * The constructor replaces this initial value with the model it is given and observes that
     * model.
     */
    private ItemViewModel mModel = new ItemViewModel();
    private OnItemSettingsAdapterEventListener mListener;

    public ItemSettingsAdapter(Context context, ItemViewModel model) {
        super(context);
        mModel = model;
        // Rows are built before registering as observer, so the list is filled even if the model
        // never notifies.
        updateModels();
        mModel.registerObserver(this);
    }

    public void setListener(OnItemSettingsAdapterEventListener listener) {
        mListener = listener;
    }

    @Override
    protected void updateModels() {
        // The order of these adds fixes the positions: access, expiration, no-date, picker,
        // downloading, protection.
        synchronized (mLock) {
            mModels.clear();
            mModels.add(new PublicAccessViewModel());
            if (mModel.isPublishEnabled()) {
                mModels.add(new ExpirationDateViewModel());
            }
            if (mExpirationDateSelectionEnabled && mModel.isPublishEnabled()) {
                mModels.add(new ExpirationNoneDateViewModel());
                // The picker row shows the expiry through DateTimeUtils.toDateTime when it is
                // above 0, and no value otherwise.
                mModels.add(new SimpleAdapterViewModel(4, AppManager.getString(2131296720), mModel.getPublishExpiredAt() > 0 ? DateTimeUtils.toDateTime(mModel.getPublishExpiredAt()) : null));
            }
            mModels.add(new PublicDownloadingViewModel());

            if (mModel.isProtectEnabled()) {
                // The label depends on whether the item is already protected.
                mModels.add(new SimpleAdapterViewModel(5, AppManager.getString(!mModel.isProtected() ? 2131296318 : 2131296334), null));
            }
            // Notifies while still holding the lock, once the list is complete.
            notifyDataSetChanged();
        }
    }

    @Override
    public BaseAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseAdapterViewHolder holder;

        // Types 0 and 1 share the switch layout, and type 3 uses the checkbox layout with its own
        // button drawable. Types 2, 4 and 5 fall through to the base class.
        switch (viewType) {
            case 0:
            case 1:
                holder = new SwitchViewHolder(mLayoutInflater.inflate(2130968733, parent, false));
                break;
            case 3:
                holder = new NoneDateViewHolder(mLayoutInflater.inflate(2130968711, parent, false));
                break;
            default:
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }

        return holder;
    }

    @Override
    public int getTopDecorationHeight(int position) {
        int height = 0;

        // Space goes above rows 0 and 5, and above row 1 only while publishing is on. With
        // publishing off, row 1 sits right after row 0 and gets a divider instead (see
        // showDivider).
        switch (getItemViewType(position)) {
            case 0:
            case 5:
                height = mDecorationHeight;
                break;
            case 1:
                if (mModel.isPublishEnabled()) {
                    height = mDecorationHeight;
                }
                break;
        }

        return height;
    }

    @Override
    public boolean showDivider(int position) {
        boolean show = false;

        switch (getItemViewType(position)) {
            case 1:
                if (!mModel.isPublishEnabled()) {
                    show = true;
                }
                break;
            case 2:
            case 3:
            case 4:
                show = true;
                break;
        }

        return show;
    }

    @Override
    protected void onItemClick(BaseAdapterViewModel model) {
        switch (model.getViewType()) {
            case 2:
                // Toggling rebuilds the rows so that 3 and 4 appear or disappear; this method
                // ignores clicks on any other type.
                mExpirationDateSelectionEnabled = !mExpirationDateSelectionEnabled;
                updateModels();
                break;
            case 4:
                if (mListener != null) {
                    mListener.onSelectDateClick();
                }
                break;
            case 5:
                if (mListener != null) {
                    mListener.onProtectItemClick();
                }
                break;
        }
    }

    public void update() {
        updateModels();
    }

    @Override
    public void onModelChanged(int what, Object model) {
        switch (what) {
            // Only change code 16 triggers a rebuild.
            case 16:
                updateModels();
                break;
        }
    }

    @Override
    public void onModelChanged(Object model) {

    }

    class NoneDateViewHolder extends CheckboxViewHolder {

        NoneDateViewHolder(View itemView) {
            super(itemView);
            mCheckBox.setButtonDrawable(2130837643);
        }
    }

    private class PublicAccessViewModel extends BaseRadioButtonViewModel {

        @Override
        boolean isChecked() {
            return mModel.isPublishEnabled();
        }

        @Override
        void setChecked(boolean checked) {
            mModel.setPublishEnabled(checked);
        }

        @Override
        int getViewType() {
            return 0;
        }

        @Override
        String getName() {
            return AppManager.getString(2131296717);
        }

        @Override
        String getValue() {
            return null;
        }
    }

    private class ExpirationDateViewModel extends BaseAdapterViewModel {

        @Override
        int getViewType() {
            return 2;
        }

        @Override
        String getName() {
            return AppManager.getString(2131296716);
        }

        @Override
        String getValue() {
            // While selection is expanded no value is shown. Otherwise a positive expiry is shown
            // as a date-time, and 0 or less shows the same label as the no-expiration row.
            return mExpirationDateSelectionEnabled ? null : (mModel.getPublishExpiredAt() > 0 ? DateTimeUtils.toDateTime(mModel.getPublishExpiredAt()) : AppManager.getString(2131296721));
        }
    }

    private class ExpirationNoneDateViewModel extends BaseCheckBoxViewModel {

        @Override
        boolean isChecked() {
            // Checked when the stored expiry is 0 or negative.
            return mModel.getPublishExpiredAt() <= 0;
        }

        @Override
        void setChecked(boolean checked) {
            // Sets the expiry to 0 whatever the checked value is, so unchecking also leaves no
            // date.
            mModel.setPublishExpiredAt(0);
        }

        @Override
        int getViewType() {
            return 3;
        }

        @Override
        String getName() {
            return AppManager.getString(2131296721);
        }

        @Override
        String getValue() {
            return null;
        }
    }

    private class PublicDownloadingViewModel extends BaseRadioButtonViewModel {

        @Override
        boolean isChecked() {
            return mModel.isPublishDownloadable();
        }

        @Override
        void setChecked(boolean checked) {
            mModel.setPublishDownloadable(checked);
        }

        @Override
        int getViewType() {
            return 1;
        }

        @Override
        String getName() {
            return AppManager.getString(2131296718);
        }

        @Override
        String getValue() {
            return null;
        }
    }

    public interface OnItemSettingsAdapterEventListener {
        void onProtectItemClick();

        void onSelectDateClick();
    }

    private static final String KEY_EXPIRATION_DATE_SELECTION_ENABLED = "KEY_EXPIRATION_DATE_SELECTION_ENABLED";

    public void onSaveInstanceState(Bundle outState) {
        // Only the expansion flag is saved; the settings themselves live in the model.
        outState.putBoolean(KEY_EXPIRATION_DATE_SELECTION_ENABLED, mExpirationDateSelectionEnabled);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A null bundle leaves the rows as they are; otherwise the rows are rebuilt with the
        // restored flag.
        if (savedInstanceState != null) {
            mExpirationDateSelectionEnabled = savedInstanceState.getBoolean(KEY_EXPIRATION_DATE_SELECTION_ENABLED);
            updateModels();
        }
    }
}
