/*
 * Builds the rows of a navigation drawer and binds them into a RecyclerView. initModels rebuilds
 * mModels from the company and GDL flags and the cached counts, and keeps the highlighted entry
 * highlighted. setData(counts) writes counts into the existing rows and caches them, while
 * setData(CompanyRow) and a change of the GDL_ENABLED preference both trigger a rebuild. Each row
 * gets a view holder chosen by its BaseModel type. A click on a model row moves the highlight
 * through swapPosition and reports to the DrawerView.ViewListener given to setListener. The
 * adapter registers itself for shared-preference changes in its constructor.
 */
package com.symezo.android.ui.adapters;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.db.rows.CompanyRow;
import com.symezo.android.managers.PreferenceManager;
import com.symezo.android.ui.views.DrawerView;
import com.symezo.android.utils.Views;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.BaseViewHolder> implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = DrawerAdapter.class.getSimpleName();

    /**
     * Receives row clicks. Rows copy it into a new click listener on each bind and attach, so a
     * listener set later reaches a visible row only when that row is next bound or attached.
     */
    private DrawerView.ViewListener mListener;

    /**
     * Rows in display order. initModels replaces the objects and setData(counts) changes their
     * counts in place.
     */
    private List<BaseModel> mModels = new ArrayList<>();

    /**
     * Index of the highlighted row; NO_POSITION means none. swapPosition changes it on a click,
     * and initModels moves it to the same entry's new index.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    /**
     * Last values passed to setData(counts). initModels reads them, so a rebuild caused by the
     * company row or the GDL flag keeps the numbers already shown.
     */
    private int mListsCount;
    private int mInboxCount;
    private int mInboxNewCount;
    private int mTrashCount;
    private int mPrioritiesCount;
    private int mCompanyCount;
    private int mRadarCount;
    private int mGdlCount;
    private int mGdlNewCount;
    private int mTemplatesCount;

    /**
     * Set only by setData(CompanyRow), to true for a non-null row. While it is false, initModels
     * adds no company row.
     */
    private boolean mCompanyEnabled;
    /**
     * Follows the GDL preference. When it is true, initModels adds the MODEL_GOOGLE_DRIVE and
     * MODEL_TEMPLATES rows after the company row.
     */
    private boolean mGdlEnabled;

    /**
     * Starts as an empty CompanyRow, but mCompanyEnabled stays false, so the first list has no
     * company row.
     */
    private CompanyRow mCompanyRow;

    /**
     * The GDL flag is read before initModels so that the first list already includes or leaves out
     * those two rows. The preference listener is registered last, after mModels has been filled.
     */
    public DrawerAdapter() {
        super();
        mGdlEnabled = AppManager.getPreferenceManager().getGdlEnabled();
        mCompanyRow = new CompanyRow();
        initModels();
        AppManager.getPreferenceManager().getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns the row's BaseModel type constant. onCreateViewHolder switches on this same value.
     */
    @Override
    public int getItemViewType(int position) {
        return mModels.get(position).getType();
    }

    /**
     * Company rows inflate the same layout as model rows but get CompanyViewHolder for the company
     * name and click behavior. Only the three types that initModels puts into mModels are handled.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case BaseModel.TYPE_MODEL:
                viewHolder = new ModelViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(2130968716, parent, false));
                break;
            case BaseModel.TYPE_DIVIDER:
                viewHolder = new DividerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(2130968715, parent, false));
                break;
            case BaseModel.TYPE_COMPANY:
                viewHolder = new CompanyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(2130968716, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mModels.get(position));
    }

    /**
     * The click listener is dropped while a row is detached and rebuilt from mListener when it is
     * attached again (onViewAttachedToWindow below). Together with bind, this means an attached
     * row uses the current listener.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ModelViewHolder) {
            ModelViewHolder modelViewHolder = (ModelViewHolder) holder;
            modelViewHolder.resetOnClickListener();
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ModelViewHolder) {
            ((ModelViewHolder) holder).makeOnClickListener(mListener);
        }
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }

    /**
     * Only a real change of the GDL flag rebuilds the list. Other keys, including null, and a
     * repeated write of the same value are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (PreferenceManager.Keys.GDL_ENABLED.name().equals(key)) {
            boolean gdlEnabled = AppManager.getPreferenceManager().getGdlEnabled();
            if (mGdlEnabled != gdlEnabled) {
                enableGdl(gdlEnabled);
            }
        }
    }

    public void setListener(DrawerView.ViewListener listener) {
        mListener = listener;
    }

    /**
     * Counts are written into the existing rows rather than rebuilding, so mSelectedPosition stays
     * valid. The settings row is not touched and keeps its null counts. Values for rows not in the
     * list at the moment, such as GDL while it is disabled, are only cached for the next
     * initModels.
     */
    public void setData(int listsCount, int inboxCount, int inboxNewCount, int trashCount,
                        int prioritiesCount, int radarCount, int gdlCount, int gdlNewCount,
                        int templatesCount, int companyCount) {

        Model model;
        for (BaseModel baseModel : mModels) {
            if (baseModel.isModel()) {
                model = (Model) baseModel;
                switch (model.getModelType()) {
                    case Model.MODEL_LISTS:
                        model.setCount(listsCount);
                        break;
                    case Model.MODEL_INBOX:
                        model.setCount(inboxCount).setCountNew(inboxNewCount);
                        break;
                    case Model.MODEL_TRASH:
                        model.setCount(trashCount);
                        break;
                    case Model.MODEL_PRIORITIES:
                        model.setCount(prioritiesCount);
                        break;
                    case Model.MODEL_RADAR:
                        model.setCount(radarCount);
                        break;
                    case Model.MODEL_TEMPLATES:
                        model.setCount(templatesCount);
                        break;
                    case Model.MODEL_GOOGLE_DRIVE:
                        model.setCount(gdlCount).setCountNew(gdlNewCount);
                        break;
                }
            } else if (baseModel.isCompany()) {
                CompanyModel companyModel = (CompanyModel) baseModel;
                companyModel.setCount(companyCount);
            }
        }
        mListsCount = listsCount;
        mInboxCount = inboxCount;
        mInboxNewCount = inboxNewCount;
        mTrashCount = trashCount;
        mPrioritiesCount = prioritiesCount;
        mRadarCount = radarCount;
        mGdlCount = gdlCount;
        mGdlNewCount = gdlNewCount;
        mTemplatesCount = templatesCount;
        mCompanyCount = companyCount;

        notifyDataSetChanged();
    }

    /**
     * Objects.equal makes null after null, or a row equal to the current one, a no-op. Example:
     * passing null after a row removes the top company row, which shifts every other row up by one
     * index. initModels then finds the selected entry again at its new index.
     */
    public void setData(CompanyRow companyRow) {
        if (!Objects.equal(mCompanyRow, companyRow)) {
            mCompanyRow = companyRow;
            mCompanyEnabled = mCompanyRow != null;
            initModels();
            notifyDataSetChanged();
        }
    }

    /**
     * The flag must be stored before initModels, because initModels reads mGdlEnabled to decide
     * which rows to add.
     */
    private void enableGdl(boolean enable) {
        mGdlEnabled = enable;
        initModels();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows as company, GDL and templates, priorities, lists, radar, inbox, a divider,
     * trash and settings. Example: with both the company and GDL rows enabled, inbox is index 6.
     * After GDL is disabled it becomes index 4, and findSelection moves the highlight there.
     */
    private void initModels() {
        // The selected object is captured before clear(), because mSelectedPosition indexes the
        // old list. The bounds test covers NO_POSITION (-1) and an index beyond the old size.
        BaseModel selected = mSelectedPosition >= 0 && mSelectedPosition < mModels.size()
                ? mModels.get(mSelectedPosition) : null;
        mModels.clear();
        if (mCompanyEnabled) {
            mModels.add(new CompanyModel(2130837745, mCompanyCount,
                    2131689730, mCompanyRow));
        }
        if (mGdlEnabled) {
            mModels.add(new Model(Model.MODEL_GOOGLE_DRIVE, 2130837746,
                    mGdlCount, mGdlNewCount, 2131296511,
                    2131689730));
            mModels.add(new Model(Model.MODEL_TEMPLATES, 2130837753,
                    mTemplatesCount, 0, 2131296517,
                    2131689730));
        }
        mModels.add(new Model(Model.MODEL_PRIORITIES, 2130837749,
                mPrioritiesCount, 0, 2131296514,
                2131689730));
        mModels.add(new Model(Model.MODEL_LISTS, 2130837748,
                mListsCount, 0, 2131296513,
                2131689730));
        mModels.add(new Model(Model.MODEL_RADAR, 2130837750,
                mRadarCount, 0, 2131296515,
                2131689730));
        mModels.add(new Model(Model.MODEL_INBOX, 2130837747,
                mInboxCount, mInboxNewCount, 2131296512,
                2131689730));
        // The last two rows, trash and settings, pass a different textSelector value than the rows
        // above the divider.
        mModels.add(new DividerModel());
        mModels.add(new Model(Model.MODEL_TRASH, 2130837754,
                mTrashCount, 0, 2131296518,
                2131689731));
        // Null counts make bind show an empty count and hide the new-count view.
        mModels.add(new Model(Model.MODEL_SETTINGS, 2130837751,
                null, null, 2131296516,
                2131689731));
        mSelectedPosition = findSelection(selected);
    }

    /**
     * The rebuilt list holds new objects, so rows are matched by type, and plain model rows also
     * by modelType. The company row and the divider match on type alone, since initModels adds at
     * most one of each. If the entry is gone, such as a GDL row after GDL is disabled, the result
     * is NO_POSITION and no row is highlighted.
     */
    private int findSelection(BaseModel selected) {
        if (selected != null) {
            for (int i = 0; i < mModels.size(); i++) {
                BaseModel model = mModels.get(i);
                // isModel() short-circuits before the casts. This means company and divider rows
                // are never cast to Model here.
                if (model.getType() == selected.getType() && (!model.isModel()
                        || ((Model) model).getModelType() == ((Model) selected).getModelType())) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * The type tag drives getItemViewType and the isModel and isCompany checks. CompanyModel
     * changes it after construction through setType.
     */
    public static class BaseModel {

        public static final int TYPE_DIVIDER = 2;
        public static final int TYPE_MODEL = 1;
        public static final int TYPE_COMPANY = 3;
        public static final int TYPE_UNKNOWN = -1;

        protected int type = TYPE_UNKNOWN;

        public BaseModel(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isModel() {
            return type == TYPE_MODEL;
        }

        public boolean isCompany() {
            return type == TYPE_COMPANY;
        }
    }

    /**
     * modelType decides which count setData writes and which listener callback a click fires. Both
     * counts are Integer, so null shows an empty count instead of a number.
     */
    public static class Model extends BaseModel {

        public static final int MODEL_UNKNOWN = -1;
        public static final int MODEL_LISTS = 4;
        public static final int MODEL_INBOX = 6;
        public static final int MODEL_TRASH = 7;
        public static final int MODEL_PRIORITIES = 3;
        public static final int MODEL_RADAR = 5;
        public static final int MODEL_SETTINGS = 8;
        public static final int MODEL_HELP = 9;
        public static final int MODEL_GOOGLE_DRIVE = 1;
        public static final int MODEL_TEMPLATES = 2;

        protected int modelType = MODEL_UNKNOWN;

        protected int iconRes;
        protected Integer count;
        protected Integer countNew;
        protected int textRes;
        protected int textSelector;

        protected Model() {
            super(TYPE_MODEL);
        }

        public Model(int modelType, int iconRes, Integer count, Integer countNew,
                     int textRes, int textSelector) {
            super(TYPE_MODEL);
            this.modelType = modelType;
            this.iconRes = iconRes;
            this.count = count;
            this.countNew = countNew;
            this.textRes = textRes;
            this.textSelector = textSelector;
        }

        /**
         * Returns this so setData can chain setCount and setCountNew.
         */
        public Model setCount(int count) {
            this.count = count;
            return this;
        }

        public Model setCountNew(int countNew) {
            this.countNew = countNew;
            return this;
        }

        public int getModelType() {
            return modelType;
        }
    }

    /**
     * The no-argument Model constructor first sets TYPE_MODEL, and setType then switches it to
     * TYPE_COMPANY. So isModel() is false and isCompany() is true. modelType stays MODEL_UNKNOWN
     * and textRes stays 0, so ModelViewHolder.bind sets no text from a resource, and
     * CompanyViewHolder writes the company name instead.
     */
    public static class CompanyModel extends Model {

        protected CompanyRow company;

        public CompanyModel(int iconRes, Integer count, int textSelector, CompanyRow company) {
            this.iconRes = iconRes;
            this.count = count;
            this.textSelector = textSelector;
            this.company = company;
            setType(TYPE_COMPANY);
        }
    }

    public static class DividerModel extends BaseModel {

        public DividerModel() {
            super(TYPE_DIVIDER);
        }
    }

    /**
     * This class and its subclasses are inner classes, so they read mSelectedPosition and
     * mListener and can call notifyItemChanged on this adapter. ButterKnife.inject fills the
     * holder's view fields from itemView during construction.
     */
    public class BaseViewHolder<T extends BaseModel> extends RecyclerView.ViewHolder {

        protected T mModel;

        public BaseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        public void bind(T model) {
            mModel = model;
        }
    }

    public class ModelViewHolder extends BaseViewHolder<Model> {

        ImageView iconView;
        TextView sectionNameView;
        TextView sectionCountNewView;
        TextView sectionCountView;

        protected View.OnClickListener mOnClickListener;

        public ModelViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * A textRes, textSelector or iconRes of 0 or less is skipped, which leaves whatever a
         * recycled view showed before.
         */
        @Override
        public void bind(Model model) {
            super.bind(model);
            if (model.textRes > 0) {
                sectionNameView.setText(model.textRes);
            }
            if (model.textSelector > 0) {
                sectionNameView.setTextColor(AppManager.getColorStateList(model.textSelector));
            }

            // Example: countNew 3 shows a visible "+3", while 0 or null shows an empty, hidden
            // view. Locale.US keeps the digits ASCII whatever the device locale is.
            sectionCountNewView.setText(model.countNew != null && model.countNew > 0 ? String.format(Locale.US, "+%d", model.countNew) : "");
            Views.setVisible(sectionCountNewView, model.countNew != null && model.countNew > 0);

            // A null count shows an empty string, and 0 shows "0".
            sectionCountView.setText(model.count == null ? "" : String.format(Locale.US, "%d", model.count));

            // The highlight is decided by index, comparing the shared selected index with this
            // holder's current adapter position.
            itemView.setSelected(mSelectedPosition == getAdapterPosition());

            if (model.iconRes > 0) {
                iconView.setImageResource(model.iconRes);
            }

            // The listener is rebuilt on every bind, so a row picks up the current mListener.
            makeOnClickListener(mListener);
        }

        /**
         * CompanyViewHolder overrides this method so that the name AdapterOnClickListener refers
         * to its own nested subclass with the company click behavior.
         */
        public void makeOnClickListener(DrawerView.ViewListener listener) {
            mOnClickListener = new AdapterOnClickListener(listener);
            itemView.setOnClickListener(mOnClickListener);
        }

        public void resetOnClickListener() {
            mOnClickListener = null;
            itemView.setOnClickListener(null);
        }

        /**
         * The old index is notified first, so that row redraws without the highlight, and then the
         * new one redraws with it.
         */
        public void swapPosition() {
            notifyItemChanged(mSelectedPosition);
            mSelectedPosition = getAdapterPosition();
            notifyItemChanged(mSelectedPosition);
        }

        protected class AdapterOnClickListener implements View.OnClickListener {

            protected DrawerView.ViewListener listener;

            private AdapterOnClickListener(DrawerView.ViewListener listener) {
                this.listener = listener;
            }

            /**
             * Settings and help fire their callback without moving the highlight, while the other
             * listed types move it first. With a null listener the click does nothing at all. The
             * model comes from the last bind.
             */
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    switch (mModel.getModelType()) {
                        case Model.MODEL_GOOGLE_DRIVE:
                            swapPosition();
                            listener.onGdlClick();
                            break;
                        case Model.MODEL_TEMPLATES:
                            swapPosition();
                            listener.onTemplatesClick();
                            break;
                        case Model.MODEL_INBOX:
                            swapPosition();
                            listener.onInboxClick();
                            break;
                        case Model.MODEL_TRASH:
                            swapPosition();
                            listener.onTrashClick();
                            break;
                        case Model.MODEL_LISTS:
                            swapPosition();
                            listener.onListsClick();
                            break;
                        case Model.MODEL_PRIORITIES:
                            swapPosition();
                            listener.onPrioritiesClick();
                            break;
                        case Model.MODEL_RADAR:
                            swapPosition();
                            listener.onRadarClick();
                            break;
                        case Model.MODEL_SETTINGS:
                            listener.onSettingsClick();
                            break;
                        case Model.MODEL_HELP:
                            listener.onHelpClick();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Binds a company row like a model row and then replaces the label with the company's name.
     * Its click reports that name instead of switching on modelType.
     */
    public class CompanyViewHolder extends ModelViewHolder {

        public CompanyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Model model) {
            super.bind(model);
            // The cast holds because this holder is created only for TYPE_COMPANY rows, and
            // initModels fills those only with CompanyModel.
            CompanyModel companyModel = (CompanyModel) mModel;
            //noinspection ConstantConditions
            if (companyModel.company != null)
                sectionNameView.setText(companyModel.company.getName());
        }

        /**
         * Inside this class, AdapterOnClickListener resolves to the nested subclass below, so this
         * override builds the company listener.
         */
        @Override
        public void makeOnClickListener(DrawerView.ViewListener listener) {
            mOnClickListener = new AdapterOnClickListener(listener);
            itemView.setOnClickListener(mOnClickListener);
        }

        protected class AdapterOnClickListener extends ModelViewHolder.AdapterOnClickListener {

            private AdapterOnClickListener(DrawerView.ViewListener listener) {
                super(listener);
            }

            /**
             * Unlike the parent listener, this one moves the highlight before any check. The
             * callback fires only when the row has a company.
             */
            @Override
            public void onClick(View v) {
                swapPosition();
                CompanyModel companyModel = (CompanyModel) mModel;
                //noinspection ConstantConditions
                if (companyModel.company != null)
                    listener.onCompanyClick(companyModel.company.getName());
            }
        }
    }

    /**
     * Divider rows only store their model and never get a click listener, since they are not a
     * ModelViewHolder.
     */
    private class DividerViewHolder extends BaseViewHolder<DividerModel> {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
