/*
 * Offers a bottom sheet with up to two actions, create link and create document, built from flags
 * passed to newInstance. createAdapter reads the flags back from the arguments. It uses
 * ShareAdapterBuilder to add the link item only when sharing is allowed and to add the document
 * item in every case. Clicks on an item are routed by its type to the ItemShareListener.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;

import com.symezo.android.R;
import com.symezo.android.ui.interfaces.ItemShareListener;

public class ShareBottomSheetDialogFragment extends BaseBottomSheetDialogFragment {

    public static final String TAG = ShareBottomSheetDialogFragment.class.getSimpleName();

    private static final String KEY_CAN_SHARE = "KEY_CAN_SHARE";
    private static final String KEY_TEMPLATE_ENABLED = "KEY_TEMPLATE_ENABLED";
    private static final String KEY_SHARE_ENABLED = "KEY_SHARE_ENABLED";
    private static final String KEY_COMPANY_NAME = "KEY_COMPANY_NAME";

    /**
     * Held only in a field; clicks are ignored while it is null.
     */
    private ItemShareListener mItemShareListener;

    /**
     * Creates a dialog with the given share options stored in its arguments.
     *
     * @return a dialog instance.
     */
    public static ShareBottomSheetDialogFragment newInstance(boolean canShare, boolean templateEnabled, boolean shareEnabled, String companyName) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_CAN_SHARE, canShare);
        args.putBoolean(KEY_TEMPLATE_ENABLED, templateEnabled);
        args.putBoolean(KEY_SHARE_ENABLED, shareEnabled);
        args.putString(KEY_COMPANY_NAME, companyName);
        ShareBottomSheetDialogFragment fragment = new ShareBottomSheetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setItemShareListener(ItemShareListener itemShareListener) {
        mItemShareListener = itemShareListener;
    }

    @Override
    protected BaseBottomSheetAdapter createAdapter() {
        boolean canShare = false;
        boolean templateEnabled = false;
        boolean shareEnabled = false;
        // Missing arguments leave all three flags false, which yields only the document item,
        // built with false for shareEnabled.
        if (getArguments() != null) {
            canShare = getArguments().getBoolean(KEY_CAN_SHARE, false);
            templateEnabled = getArguments().getBoolean(KEY_TEMPLATE_ENABLED, false);
            shareEnabled = getArguments().getBoolean(KEY_SHARE_ENABLED, false);
        }

        ShareAdapterBuilder builder = new ShareAdapterBuilder();

        // canShare alone decides whether the link item is added. templateEnabled only chooses
        // between each item's two label strings; for example, canShare false, templateEnabled true
        // and shareEnabled true gives one type-0 item with the template label.
        if (canShare) {
            builder.addShareModel(templateEnabled);
        }
        builder.addSendModel(templateEnabled, shareEnabled);

        return builder.build();
    }

    /**
     * Collects items into one ShareAdapter. Each add returns the builder so calls can be chained,
     * and build hands back that same adapter.
     */
    private class ShareAdapterBuilder {

        private ShareAdapter mAdapter;

        ShareAdapterBuilder() {
            mAdapter = new ShareAdapter();
        }

        /**
         * The link item is built with true as its second value regardless of the flags, unlike the
         * document item, which takes shareEnabled.
         */
        ShareAdapterBuilder addShareModel(boolean templateEnabled) {
            // type 1: share
            mAdapter.addModel(new BottomSheetItemViewModel(
                    1,
                    true,
                    R.drawable.ic_link,
                    getString(templateEnabled ? R.string.bottom_sheet_create_link : R.string.bottom_sheet_create_link_no_template),
                    getString(R.string.bottom_sheet_create_link_description)));
            return this;
        }

        ShareAdapterBuilder addSendModel(boolean templateEnabled, boolean shareEnabled) {
            // type 0: send
            mAdapter.addModel(new BottomSheetItemViewModel(
                    0,
                    shareEnabled,
                    R.drawable.ic_document_dark_grey,
                    getString(templateEnabled ? R.string.bottom_sheet_create_document : R.string.bottom_sheet_create_document_no_template),
                    getString(R.string.bottom_sheet_create_document_description)));
            return this;
        }

        public ShareAdapter build() {
            return mAdapter;
        }
    }

    /**
     * Maps a clicked item to the listener by the type number the builder gave it: 0 calls onSend,
     * 1 calls onShare with null, and any other type does nothing.
     */
    class ShareAdapter extends BaseBottomSheetDialogFragment.BaseBottomSheetAdapter {

        @Override
        protected void onModelClick(BottomSheetItemViewModel model) {
            switch (model.mType) {
                case 0:
                    if (mItemShareListener != null) {
                        mItemShareListener.onSend();
                    }
                    break;
                case 1:
                    if (mItemShareListener != null) {
                        mItemShareListener.onShare(null);
                    }
                    break;
            }
        }
    }
}
