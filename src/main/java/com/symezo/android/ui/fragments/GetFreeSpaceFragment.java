/*
 * Shows the invite link and how many invites were sent and how much space they earned, and lets
 * the user send more invites. An InviteFragmentController built in onAttach serves as the view's
 * listener, reads the invites cursor from loader 0, and supplies the counts for the access text.
 * Each successful send path ends in showOnComplete: a single email link, a contact-picker result
 * (request 1001) or an app invite (request 1002). The email and contact-picker paths also restart
 * the loader so the counts refresh. A contacts-permission request made through the controller is
 * remembered by a flag so the send resumes once the permission is granted.
 */
package com.symezo.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.Contract;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.controllers.InviteController;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.interfaces.OnPermissionResultListener;
import com.symezo.android.ui.views.SendInviteView;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.attachments.IntentHelper;
import com.google.android.gms.appinvite.AppInviteInvitation;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class GetFreeSpaceFragment extends BaseFragmentWithLoader implements OnPermissionResultListener {
    public SendInviteView sendInviteView;
    private InviteController mController;
    /**
     * Set only while a contacts-permission request started by the controller is outstanding; a
     * grant or a denial of that request clears it.
     */
    private boolean mHasPendingRequestToChooseFromContacts;

    public static GetFreeSpaceFragment newInstance() {
        return new GetFreeSpaceFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Built here, before onCreateView hands it to sendInviteView. The cast throws if the host
        // activity is not a BaseActivity.
        mController = new InviteFragmentController((BaseActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_free_space, container, false);
        ButterKnife.inject(this, view);
        sendInviteView.hideProgress();
        sendInviteView.setLink(AppManager.getPreferenceManager().getInviteLink());
        sendInviteView.setViewListener(mController);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getActivity().getTitle());
        }

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                final Serializable obj = data.getSerializableExtra("com.symezo.android.Extra.RESULT_EXTRA");
                final int size;

                // A missing or non-list extra ends the handling with no dialog and no reload. For
                // a list of 3 invites, the dialog reports 3.
                if (obj instanceof List<?>) {
                    final List<?> invites = (List<?>) obj;
                    size = invites.size();
                    getLoaderManager().restartLoader(0, null, this);
                } else {
                    return;
                }

                showOnComplete(size);
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                // Counts the ids the app-invite result returns, so 2 ids give a dialog for 2
                // invites.
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                showOnComplete(ids.length);
            }
        }
    }

    @Override
    protected Cursor getCursor(int id, Bundle args) {
        if (id == 0) {
            Cursor cursor = AppManager.getInstance().getUIDataProvider().getInvites();
            // Registers the invites URI on the cursor so changes notified on that URI reach
            // observers of this cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), Contract.Invites.CONTENT_URI);
            return cursor;
        }

        // Only loader 0 exists; any other id is rejected.
        throw new IllegalArgumentException();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                mController.readInvites(data);
                // The access text is filled with the number of invites the controller read and the
                // space it reports, in that order.
                sendInviteView.setAccessText(getString(R.string.free_space_access,
                        mController.getInvites().size(),
                        mController.getSpace()));
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onGrantedPermission(int requestCode) {
        if (requestCode == PermissionsManager.REQUEST_CODE_CONTACTS
                && mHasPendingRequestToChooseFromContacts) {
            mHasPendingRequestToChooseFromContacts = false;
            mController.onSendInvite();
        }
    }

    @Override
    public void onDeniedPermission(int requestCode) {
        if (requestCode == PermissionsManager.REQUEST_CODE_CONTACTS) {
            mHasPendingRequestToChooseFromContacts = false;
        }
    }

    private void showOnComplete(int size) {
        AppManager.getAnalytics().sendReferral();

        final String title = AppManager.getString(R.string.free_space_dialog_title);
        // Picks the plural form from size and also passes size as the format argument. The empty
        // cancel caption is passed as is, and the dialog's outcome is ignored.
        final String message = AppManager.getQuantityString(R.plurals.free_space_send_results, size, size);
        final String okCaption = AppManager.getString(android.R.string.ok);
        final String cancelCaption = "";
        ConfirmDialog.confirm(getActivity(), title, message, okCaption, cancelCaption).subscribe(MyObservers.empty());
    }

    public class InviteFragmentController extends InviteController {

        public InviteFragmentController(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected void requestContactsPermission() {
            // Marks the request before delegating, so onGrantedPermission knows to resume
            // onSendInvite.
            mHasPendingRequestToChooseFromContacts = true;
            super.requestContactsPermission();
        }

        @Override
        public Observable<Void> onSendLink(final String email) {
            // Shows progress before the request; finallyDo hides it again whether the send
            // succeeds or fails.
            sendInviteView.showSendProgress();

            return super.onSendLink(email)
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // An IllegalArgumentException is shown as a toast and clears the email
                            // field. Any other error falls back to opening an email with the
                            // invite link addressed to this email, if the fragment still has an
                            // activity. doOnError does not consume the error, so the caller's
                            // subscriber still receives it.
                            if (throwable instanceof IllegalArgumentException) {
                                sendInviteView.clearEmailView();
                                AppManager.toast(throwable.getMessage());
                            } else {
                                final Intent intent = IntentHelper.getEmailIntent(Arrays.asList(email), "",
                                        AppManager.getPreferenceManager().getInviteLink());
                                final Activity activity = getActivity();

                                if (activity != null) {
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    })
                    .doOnNext(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            sendInviteView.clearEmailView();
                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            // A completed send always reports one invite.
                            showOnComplete(1);
                        }
                    })
                    .finallyDo(new Action0() {
                        @Override
                        public void call() {
                            // The user may have left the screen while the request ran.
                            if (isAdded()) {
                                sendInviteView.hideSendProgress();
                                getLoaderManager().restartLoader(0, null, GetFreeSpaceFragment.this);
                            }
                        }
                    });
        }
    }
}
