/*
 * Shows an item's checklist settings as a list and lets the user set or clear its logo picture,
 * background picture and RTO value. The item model arrives as an Intent extra, is kept in the
 * saved state across recreation, and is handed back as the activity result on back. The adapter
 * reports clicks to the inner controller. The controller edits the model and sends the matching
 * add or remove attachment call through ItemManager. Activity and permission results are forwarded
 * to the controller, which remembers a picture pick waiting for storage permission and resumes it
 * once the permission is granted.
 */
package com.symezo.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.adapters.ChecklistSettingsAdapter;
import com.symezo.android.ui.controllers.ItemController;
import com.symezo.android.ui.decorators.ChecklistSettingsItemDecoration;
import com.symezo.android.ui.dialogs.EditRtoDialog;
import com.symezo.android.ui.fragments.BaseFragment;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.ItemViewModel;
import com.symezo.android.utils.MyObservers;

import rx.Observer;

public class ChecklistSettingsActivity extends BaseActivity {
    @InjectView(R.id.app_bar) AppBarLayout appBar;
    @InjectView(R.id.toolbar) Toolbar toolbarView;
    @InjectView(R.id.recycler) RecyclerView recyclerView;

    /**
     * Starts as an empty model but is replaced in onCreateWithAccount from the Intent or the saved
     * state. The adapter and controller are given this instance, and onSaveInstanceState and
     * onBackPressed write it out.
     */
    private ItemViewModel mModel = new ItemViewModel();
    private ChecklistSettingsController mController;

    /**
     * Builds the launch Intent, with the model as a Parcelable under the same key that
     * onCreateWithAccount and onSaveInstanceState use.
     */
    public static Intent getIntent(Context context, ItemViewModel model) {
        return new Intent(context, ChecklistSettingsActivity.class).putExtra("EXTRA_MODEL", model);
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        setContentView(2130968609);
        ButterKnife.inject(this);

        // A fresh start reads the model from the launching Intent. After recreation the saved copy
        // is used instead, so edits made before recreation are kept.
        if (savedInstanceState == null) {
            mModel = getIntent().getParcelableExtra("EXTRA_MODEL");
        } else {
            mModel = savedInstanceState.getParcelable("EXTRA_MODEL");
        }

        // The controller gets this activity and no fragment, and receives the model before the
        // adapter can send it any clicks.
        mController = new ChecklistSettingsController(this, null);
        mController.setModel(mModel);
        // Restores which picture kind the last attach flow was started for, so an attachment
        // arriving after recreation is still stored as logo or background.
        if (savedInstanceState != null) {
            mController.mAddAttachType = savedInstanceState.getInt("EXTRA_ADD_ATTACH_TYPE");
        }

        ChecklistSettingsAdapter adapter = new ChecklistSettingsAdapter(this, mModel);
        adapter.setAdapterEventListener(mController);

        ViewCompat.setElevation(appBar, AppManager.getRes().getDimensionPixelSize(2131361895));

        toolbarView.setTitle(2131296804);
        // The navigation arrow goes through onBackPressed, so it also returns the edited model as
        // the result.
        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ChecklistSettingsItemDecoration(
            getResources().getDimensionPixelSize(2131362011)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling so the controller's attach flow receives the picked
        // file.
        mController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are passed on; the controller does not look at
        // the permission names.
        mController.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXTRA_MODEL", mModel);
        // The pending attach type is saved as well, because the picture pick may finish in a
        // recreated activity.
        outState.putInt("EXTRA_ADD_ATTACH_TYPE", mController.mAddAttachType);
    }

    @Override
    public void onBackPressed() {
        // Every back press, including the toolbar arrow, finishes with RESULT_OK and the current
        // model, so this screen has no cancel result.
        Intent intent = new Intent();
        intent.putExtra("com.symezo.android.Extra.RESULT_EXTRA", mModel);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Connects adapter clicks to the model and to ItemManager, building on ItemController's attach
     * flow. Attach types 10 and 11 mark the logo and background picks. They map to permission
     * request codes 11 and 12 and to stored attachment types 22 and 23.
     */
    private class ChecklistSettingsController
        extends ItemController
        implements ChecklistSettingsAdapter.OnChecklistSettingsAdapterEventListener {

        /**
         * Request code of the storage permission request still waiting for an answer, or -1 when
         * none is pending.
         */
        private int mPendingPermissionCode = -1;
        /**
         * Last type passed to onAddAttach. addAttach reads it to decide where an incoming
         * attachment goes, and the activity saves and restores it across recreation.
         */
        private int mAddAttachType;

        ChecklistSettingsController(BaseActivity activity, BaseFragment fragment) {
            super(activity, fragment);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            mDocumentHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
        }

        /**
         * A pick resumes only when a grant matches the pending code. For example, a logo pick sets
         * the code to 11, so a grant with code 11 calls onAddAttach(10) again. A denial with the
         * matching code only clears the pending state. Answers with any other code change nothing.
         */
        public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
            if (PermissionsManager.verifyPermissions(grantResults)) {
                if (mPendingPermissionCode == requestCode) {
                    // Cleared before resuming, so that if the resumed pick asks for permission
                    // again, the new pending code is not wiped afterwards.
                    mPendingPermissionCode = -1;

                    // Resume the picture pick that was waiting for the storage permission
                    switch (requestCode) {
                        case 11: // logo picture
                            onAddAttach(10);
                            break;

                        case 12: // background picture
                            onAddAttach(11);
                            break;
                    }
                }
            } else{
                if (mPendingPermissionCode == requestCode) {
                    mPendingPermissionCode = -1;
                }
            }
        }

        @Override
        protected void requestWriteExternalStorage(int type) {
            // Records which permission answer should resume which pick before the base request is
            // sent. Other types leave the pending code as it was.
            switch (type) {
                case 10: // logo picture
                    mPendingPermissionCode = 11;
                    break;
                case 11: // background picture
                    mPendingPermissionCode = 12;
                    break;
            }
            super.requestWriteExternalStorage(type);
        }

        @Override
        public void onAddAttach(int type) {
            // Stored before the base flow runs, because addAttach receives only the attachment and
            // uses this value to route it.
            mAddAttachType = type;
            super.onAddAttach(type);
        }

        @Override
        protected void addAttach(AttachModel attach) {
            // Logo and background attachments are retyped to 22 and 23 and replace the model's
            // slot, while any other type uses the base handling. In each branch the attachment is
            // then sent through ItemManager.
            if (mAddAttachType == 10) {
                // logo attachment
                attach.setType(22);
                getModel().updateLogotype(attach);
            } else if (mAddAttachType == 11) {
                // background attachment
                attach.setType(23);
                getModel().updateBackground(attach);
            } else {
                super.addAttach(attach);
            }

            // The add call runs only on subscribe; MyObservers.empty() starts it without acting on
            // its outcome.
            ItemManager.addAttachmentObservable(getModel(), attach).subscribe(MyObservers.empty());
        }


        @Override
        public void onLogoNoneClick() {
            // Clearing the logo empties the model slot and removes the stored type 22 attachment.
            // onBackgroundNoneClick does the same for type 23.
            getModel().updateLogotype(null);
            ItemManager.removeAttachmentObservable(getModel().getId(), 22).subscribe(MyObservers.empty());
        }

        @Override
        public void onLogoPictureClick() {
            // Takes the same path as a logo pick resumed after permission: type 10 routes the
            // result to the logo in addAttach.
            onAddAttach(10);
        }

        @Override
        public void onBackgroundNoneClick() {
            getModel().updateBackground(null);
            ItemManager.removeAttachmentObservable(getModel().getId(), 23).subscribe(MyObservers.empty());
        }

        @Override
        public void onBackgroundPictureClick() {
            onAddAttach(11);
        }

        @Override
        public void onEditRtoClick() {
            // Opens the dialog with the current RTO value. Only onNext changes the model;
            // completion and error do nothing.
            EditRtoDialog.editObservable(getActivity(), ChecklistSettingsActivity.this.mModel.getRtoEta())
                    .subscribe(new Observer<Integer>() {
                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {}

                @Override
                public void onNext(Integer rto) {
                    ChecklistSettingsActivity.this.mModel.setRtoEta(rto);

                    // After the value is set, the model's RTO attachment decides the call: if one
                    // exists it is added, otherwise the type 25 attachment is removed.
                    if (ChecklistSettingsActivity.this.mModel.getRto() != null) {
                        ItemManager.addAttachmentObservable(getModel(), ChecklistSettingsActivity.this.mModel.getRto())
                                .subscribe(MyObservers.empty());
                    } else {
                        // 25 is the RTO attachment type
                        ItemManager.removeAttachmentObservable(getModel().getId(), 25).subscribe(MyObservers.empty());
                    }
                }
            });
        }

        @Override
        public void onDeleteRtoClick() {
            // Setting the value to 0 and removing the type 25 attachment keeps the model and the
            // stored attachments in step.
            ChecklistSettingsActivity.this.mModel.setRtoEta(0);
            ItemManager.removeAttachmentObservable(getModel().getId(), 25).subscribe(MyObservers.empty());
        }
    }
}
