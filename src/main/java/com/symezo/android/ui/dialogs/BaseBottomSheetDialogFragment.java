/*
 * Base for bottom sheet menus that list rows with an icon, title and subtitle in a RecyclerView.
 * onCreateView inflates the shared layout, and onViewCreated binds it and installs the adapter
 * that a subclass returns from createAdapter. The subclass fills that adapter through addModel and
 * handles taps in onModelClick. A tap on an enabled row calls onModelClick and then dismisses the
 * sheet, while a disabled row shows a half-transparent icon.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.decorators.DividerItemDecoration;
import com.symezo.android.utils.Views;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBottomSheetDialogFragment extends SymezoBottomSheetDialogFragment {

    public static final String TAG = BaseBottomSheetDialogFragment.class.getSimpleName();
    @InjectView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come before the RecyclerView setup below, which needs mRecyclerView to be
        // non-null.
        ButterKnife.inject(this, view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tells RecyclerView that changes to the adapter's contents do not change the list's own
        // size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_inset_list_icon));
        // createAdapter runs each time the view is created, so a recreated view gets a new
        // adapter. addModel sends no change notification, so models added after this point appear
        // only once the adapter is notified some other way.
        mRecyclerView.setAdapter(createAdapter());
    }

    protected abstract BaseBottomSheetAdapter createAdapter();

    protected class BottomSheetItemViewModel {

        /**
         * The adapter never reads mType, since getItemViewType is not overridden. It is left for
         * subclasses to tell items apart, for example in onModelClick.
         */
        protected int mType;
        private boolean mEnabled;
        private int mImageResId;
        private String mTitle;
        private String mSubTitle;

        public BottomSheetItemViewModel(int type, boolean enabled, int imageResId, String title, String subTitle) {
            mType = type;
            mEnabled = enabled;
            mImageResId = imageResId;
            mTitle = title;
            mSubTitle = subTitle;
        }
    }

    abstract class BaseBottomSheetAdapter extends RecyclerView.Adapter<BaseBottomSheetAdapter.BottomSheetItemViewHolder> {

        /**
         * Kept in insertion order, so a row's position matches the order in which addModel was
         * called.
         */
        private List<BottomSheetItemViewModel> mModels = new ArrayList<>();

        @Override
        public BottomSheetItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BottomSheetItemViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_bottom_sheet, parent, false));
        }

        @Override
        public void onBindViewHolder(BottomSheetItemViewHolder holder, int position) {
            holder.bind(mModels.get(position));
        }

        @Override
        public int getItemCount() {
            return mModels.size();
        }

        protected void addModel(BottomSheetItemViewModel model) {
            mModels.add(model);
        }

        protected abstract void onModelClick(BottomSheetItemViewModel model);

        class BottomSheetItemViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.icon_image_view) ImageView mIconImageView;
            @InjectView(R.id.title_text_view) TextView mTitleTextView;
            @InjectView(R.id.subtitle_text_view) TextView mSubTitleTextView;

            public BottomSheetItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.inject(this, itemView);
            }

            private void bind(final BottomSheetItemViewModel model) {
                // Every row gets the same tint color. A disabled row differs only in its half
                // alpha icon and its disabled itemView.
                mIconImageView.setImageResource(model.mImageResId);
                Views.setImageTint(mIconImageView, AppManager.getColor(R.color.new_red));
                mTitleTextView.setText(model.mTitle);
                mSubTitleTextView.setText(model.mSubTitle);
                Views.setTextAndVisibility(mSubTitleTextView, model.mSubTitle);

                // A disabled view does not deliver clicks, so a disabled row neither calls
                // onModelClick nor dismisses the sheet.
                itemView.setEnabled(model.mEnabled);
                mIconImageView.setAlpha(model.mEnabled ? 1.0f : 0.5f);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model is captured at bind time, so a recycled holder reports the
                        // model it was last bound to. onModelClick runs before dismiss, while the
                        // fragment is still attached.
                        BaseBottomSheetAdapter.this.onModelClick(model);
                        dismiss();
                    }
                });
            }
        }
    }
}
