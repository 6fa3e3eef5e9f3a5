/*
 * Presents a bottom sheet of template actions and reports the picked action as an
 * Observable<Integer>. newInstance stores an optional company name. createAdapter builds the item
 * list through TemplateAdapterBuilder and adds the share item only when a name is present.
 * showObservable keeps the subscriber and shows the sheet, and TemplateAdapter emits the tapped
 * item's type and completes.
 */
package com.symezo.android.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.R;

import rx.Observable;
import rx.Subscriber;

public class TemplateBottomSheetDialogFragment extends BaseBottomSheetDialogFragment {

    public static final String TAG = TemplateBottomSheetDialogFragment.class.getSimpleName();

    private static final String KEY_COMPANY_NAME = "KEY_COMPANY_NAME";

    /**
     * Shared state: showObservable sets it, and TemplateAdapter emits to it.
     */
    private Subscriber<? super Integer> mSubscriber;

    public static TemplateBottomSheetDialogFragment newInstance(String companyName) {
        Bundle args = new Bundle();
        args.putString(KEY_COMPANY_NAME, companyName);

        TemplateBottomSheetDialogFragment fragment = new TemplateBottomSheetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseBottomSheetAdapter createAdapter() {
        // Stays null when no arguments were set, which drops the share item.
        String companyName = null;
        if(getArguments() != null) {
            companyName = getArguments().getString(KEY_COMPANY_NAME);
        }
        return new TemplateAdapterBuilder()
                .addCreateGdl()
                .addEditTemplate()
                .addShareToCompany(companyName)
                .build();
    }

    public Observable<Integer> showObservable(final FragmentManager fragmentManager) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The subscriber is stored before show so it is in place before any item can be
                // tapped.
                mSubscriber = subscriber;
                show(fragmentManager, TAG);
            }
        });
    }

    /**
     * An inner class rather than a static one, so getString resolves through the enclosing
     * fragment; that fragment must be attached when the builder runs.
     */
    private class TemplateAdapterBuilder {

        private TemplateAdapter mAdapter;

        TemplateAdapterBuilder() {
            mAdapter = new TemplateAdapter();
        }

        TemplateAdapterBuilder addCreateGdl() {
            // The 0 given first here matches case 0 in onModelClick; the edit item uses 1 and the
            // share item uses 2 the same way.
            mAdapter.addModel(new BottomSheetItemViewModel(0, true, R.drawable.ic_add_pencil_black_24dp, getString(R.string.dialog_bottom_sheet_item_create_gdl), null));
            return this;
        }

        TemplateAdapterBuilder addEditTemplate() {
            mAdapter.addModel(new BottomSheetItemViewModel(1, true, R.drawable.ic_edit_black_24dp, getString(R.string.dialog_bottom_sheet_item_edit_template), null));
            return this;
        }

        TemplateAdapterBuilder addShareToCompany(String companyName) {
            // A null or empty name skips the item, so the sheet then lists only two actions.
            if(!TextUtils.isEmpty(companyName)) {
                // The company name is passed as a format argument to the label string.
                mAdapter.addModel(new BottomSheetItemViewModel(2, true, R.drawable.ic_templates_black_24dp, AppManager.getString(R.string.dialog_bottom_sheet_item_share_to_company, companyName), null));
            }
            return this;
        }

        public TemplateAdapter build() {
            return mAdapter;
        }
    }

    class TemplateAdapter extends BaseBottomSheetAdapter {

        @Override
        protected void onModelClick(BottomSheetItemViewModel model) {
            // Types other than 0, 1 and 2 are ignored; each listed case emits its own number and
            // completes.
            switch (model.mType) {
                case 0: // create gdl from template
                    if(mSubscriber != null) {
                        mSubscriber.onNext(0);
                        mSubscriber.onCompleted();
                    }
                    break;

                case 1: // edit template
                    if(mSubscriber != null) {
                        mSubscriber.onNext(1);
                        mSubscriber.onCompleted();
                    }
                    break;

                case 2: // share to company
                    if(mSubscriber != null) {
                        mSubscriber.onNext(2);
                        mSubscriber.onCompleted();
                    }
                    break;
            }
        }
    }
}
