package com.symezo.android.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.utils.DateTimeUtils;

/**
 * Settings list of a checklist: its logo (none or a picture), its background (none or a picture)
 * and its time estimate (edit, delete). The rows show the shared model and are rebuilt when its
 * logo, background or time estimate changes; choices go to the listener, which changes the model.
 */
public class ChecklistSettingsAdapter extends BaseSettingsAdapter implements ModelObserver {
    private static final int TYPE_LOGO_NONE = 0;
    private static final int TYPE_LOGO_PICTURE = 1;
    private static final int TYPE_BACKGROUND_NONE = 2;
    private static final int TYPE_BACKGROUND_PICTURE = 3;
    private static final int TYPE_RTO = 4;
    private static final int TYPE_RTO_DELETE = 5;

    private ItemViewModel mModel;
    private OnChecklistSettingsAdapterEventListener mListener;

    public ChecklistSettingsAdapter(Context context, ItemViewModel model) {
        super(context);
        mModel = model;
        updateModels();
        mModel.registerObserver(this);
    }

    public void setAdapterEventListener(OnChecklistSettingsAdapterEventListener listener) {
        mListener = listener;
    }

    @Override
    protected void updateModels() {
        // Row order: the logo pair, the background pair, the time estimate and, when one is set,
        // its delete row.
        synchronized (mLock) {
            mModels.clear();
            mModels.add(new ChoiceViewModel(TYPE_LOGO_NONE, R.string.checklist_settings_logo_none));
            mModels.add(new ChoiceViewModel(TYPE_LOGO_PICTURE, R.string.checklist_settings_logo_picture));
            mModels.add(new ChoiceViewModel(TYPE_BACKGROUND_NONE, R.string.checklist_settings_background_none));
            mModels.add(new ChoiceViewModel(TYPE_BACKGROUND_PICTURE, R.string.checklist_settings_background_picture));
            int eta = mModel.getRtoEta();
            mModels.add(new SimpleAdapterViewModel(TYPE_RTO, AppManager.getString(2131296499),
                    eta > 0 ? DateTimeUtils.formatRtoTime(eta) : null));
            if (mModel.getRto() != null) {
                mModels.add(new SimpleAdapterViewModel(TYPE_RTO_DELETE,
                        AppManager.getString(R.string.checklist_settings_rto_delete), null));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public BaseAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseAdapterViewHolder holder;

        // The none/picture choices are check box rows; the time estimate rows are key-value rows.
        switch (viewType) {
            case TYPE_LOGO_NONE:
            case TYPE_LOGO_PICTURE:
            case TYPE_BACKGROUND_NONE:
            case TYPE_BACKGROUND_PICTURE:
                holder = new CheckboxViewHolder(mLayoutInflater.inflate(2130968711, parent, false));
                break;
            default:
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }

        return holder;
    }

    @Override
    public int getTopDecorationHeight(int position) {
        // Each section (logo, background, time estimate) starts with a gap.
        switch (getItemViewType(position)) {
            case TYPE_LOGO_NONE:
            case TYPE_BACKGROUND_NONE:
            case TYPE_RTO:
                return mDecorationHeight;
            default:
                return 0;
        }
    }

    @Override
    public boolean showDivider(int position) {
        // A divider separates the second row of a section from the first.
        switch (getItemViewType(position)) {
            case TYPE_LOGO_PICTURE:
            case TYPE_BACKGROUND_PICTURE:
            case TYPE_RTO_DELETE:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onItemClick(BaseAdapterViewModel model) {
        if (mListener == null) {
            return;
        }
        switch (model.getViewType()) {
            case TYPE_RTO:
                mListener.onEditRtoClick();
                break;
            case TYPE_RTO_DELETE:
                mListener.onDeleteRtoClick();
                break;
        }
    }

    @Override
    public void onModelChanged(int what, Object model) {
        switch (what) {
            // Logo, background and time estimate changes.
            case 32:
            case 33:
            case 43:
                updateModels();
                break;
        }
    }

    @Override
    public void onModelChanged(Object model) {

    }

    /**
     * One of the none/picture choices. It is checked when the model holds that choice; checking it
     * asks the listener for the change, and the row follows the model once that is done (a picture
     * only once one was picked). Unchecking a choice changes nothing.
     */
    private class ChoiceViewModel extends BaseCheckBoxViewModel {
        private final int mViewType;
        private final int mNameRes;

        ChoiceViewModel(int viewType, int nameRes) {
            mViewType = viewType;
            mNameRes = nameRes;
        }

        @Override
        boolean isChecked() {
            switch (mViewType) {
                case TYPE_LOGO_NONE:
                    return mModel.getLogotype() == null;
                case TYPE_LOGO_PICTURE:
                    return mModel.getLogotype() != null;
                case TYPE_BACKGROUND_NONE:
                    return mModel.getBackground() == null;
                default:
                    return mModel.getBackground() != null;
            }
        }

        @Override
        void setChecked(boolean isChecked) {
            if (!isChecked || mListener == null) {
                return;
            }
            switch (mViewType) {
                case TYPE_LOGO_NONE:
                    mListener.onLogoNoneClick();
                    break;
                case TYPE_LOGO_PICTURE:
                    mListener.onLogoPictureClick();
                    break;
                case TYPE_BACKGROUND_NONE:
                    mListener.onBackgroundNoneClick();
                    break;
                case TYPE_BACKGROUND_PICTURE:
                    mListener.onBackgroundPictureClick();
                    break;
            }
        }

        @Override
        int getViewType() {
            return mViewType;
        }

        @Override
        String getName() {
            return AppManager.getString(mNameRes);
        }

        @Override
        String getValue() {
            return null;
        }
    }

    public interface OnChecklistSettingsAdapterEventListener {
        void onLogoNoneClick();

        void onLogoPictureClick();

        void onBackgroundNoneClick();

        void onBackgroundPictureClick();

        void onEditRtoClick();

        void onDeleteRtoClick();
    }
}
