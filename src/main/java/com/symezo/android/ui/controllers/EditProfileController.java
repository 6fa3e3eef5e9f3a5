/*
 * Backs the edit-profile screen: it holds name, surname and a picked avatar in EditProfileModel,
 * writes them to the local profile with sync flags, and runs the sign-out and account-deletion
 * flows. Sign-out is an RxJava chain: it checks for unsynced local data off the main thread, asks
 * the user through dialogs, may request a sync, calls the API, removes reminders and disables
 * Google credential auto sign-in. onSignOutClick signs the device account out only when that chain
 * ends with true and the last sync had no errors. Deletion is a shorter chain of confirmation, API
 * call and removal of the saved credential.
 */
package com.symezo.android.ui.controllers;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.Contract;
import com.symezo.android.db.dataproviders.SyncDataProvider;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.managers.RemindersManagerImpl;
import com.symezo.android.managers.RequestSyncManager;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.StartProxyActivity;
import com.symezo.android.ui.dialogs.ChangePasswordDialog;
import com.symezo.android.ui.dialogs.ConfirmDialog;
import com.symezo.android.ui.dialogs.DeleteAccountDialog;
import com.symezo.android.ui.models.EditProfileModel;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.ui.views.EditProfileView;
import com.symezo.android.utils.NetworkUtils;
import com.symezo.android.utils.Objects;
import com.symezo.android.utils.attachments.DocumentHelper;
import com.symezo.android.utils.attachments.IntentHelperImpl;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditProfileController extends BaseController
    implements EditProfileView.ViewListener {

    public static final String TAG = EditProfileController.class.getSimpleName();

    /**
     * Set up for a single image with cropping.
     */
    protected DocumentHelper mDocumentHelper;

    private final GoogleApiClient mGoogleApiClient;

    public EditProfileController(BaseActivity activity) {
        super(activity);
        mDocumentHelper = DocumentHelper.builder(AppManager.getInstance().getDiskCacheFactory(),
                new IntentHelperImpl())
                .setAllowMultiple(false)
                .setCrop(true)
                .build();
        // Auto-managed by the activity and limited to the credentials API; connection failures are
        // ignored.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity,
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                // do nothing
                            }
                        })
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    @Override
    public EditProfileModel getModel() {
        return (EditProfileModel) super.getModel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, every result is also passed to the document helper together
        // with the current activity; the gallery pick in onEditAvatarClick depends on this.
        mDocumentHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        // do nothing
    }

    @Override
    public void resetController() {
        // do nothing
    }

    @Override
    public void onNameChanged(CharSequence name) {
        // Only the model changes here. Nothing reaches storage until saveProfile is subscribed.
        getModel().setName(name);
    }

    @Override
    public void onSurnameChanged(CharSequence surname) {
        getModel().setSurname(surname);
    }

    @Override
    public void onEditAvatarClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            // Asks for a gallery pick with null and 1 as the extra arguments. Errors and
            // completion are ignored.
            activity.bind(mDocumentHelper.chooseGallery(activity, null, 1))
                    .subscribe(new Observer<Uri>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Uri uri) {
                            // A null URI, or one with an empty path, leaves the current avatar
                            // unchanged.
                            if (uri == null || TextUtils.isEmpty(uri.getPath())) {
                                return;
                            }
                            // The URI string becomes the model's avatar. saveProfile later
                            // compares it with the stored avatar to decide whether the file must
                            // be synced.
                            getModel().setAvatar(uri.toString());
                        }
                    });
        }
    }

    @Override
    public void onSignOutClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            // Progress with an empty message covers the unsynced-data check. The chain hides it
            // before any dialog and shows it again for the API call.
            activity.showProgress("");
            activity.bind(getSignOutObservable(activity))
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            AppManager.getInstance().getAccount().setLastSyncErrors(0);
                        }
                    })
                    .subscribe(new Observer<Boolean>() {
                        // Holds the chain's last value. It stays false if nothing is emitted, and
                        // onCompleted then does not sign out.
                        boolean isSignOut;

                        @Override
                        public void onCompleted() {
                            if (isSignOut) {
                                // If the sync just requested left errors, the user is told a
                                // connection is needed and stays signed in. Otherwise the account
                                // signs out, and its callback notifies analytics and starts
                                // StartProxyActivity with CLEAR_TASK and NEW_TASK, clearing the
                                // existing task.
                                if (AppManager.getInstance().getAccount().isLastSyncWithErrors()) {
                                    AppManager.toast(getString(R.string.sync_require_connection_message));
                                } else {
                                    AppManager.getInstance().getAccount()
                                            .signOut(new AccountManagerCallback<Bundle>() {
                                                @Override
                                                public void run(AccountManagerFuture<Bundle> future) {
                                                    AppManager.getAnalytics().signOut();
                                                    AppManager.getAnalytics().logout();
                                                    Intent intent =
                                                            new Intent(activity, StartProxyActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    activity.startActivity(intent);
                                                }
                                            }, activity);
                                }
                            }
                            // Progress is hidden on every completion, whether or not sign-out
                            // happened.
                            activity.hideProgressAllowingStateLoss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            activity.hideProgressAllowingStateLoss();
                        }

                        @Override
                        public void onNext(Boolean signOut) {
                            isSignOut = signOut;
                        }
                    });
        }
    }

    @Override
    public void onDeleteAccountClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            // getDeleteObservable shows progress only after confirmation, so this code hides it
            // only on error or after a confirmed delete. A declined dialog emits false and has no
            // progress to hide.
            activity.bind(getDeleteObservable(activity))
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            activity.hideProgressAllowingStateLoss();
                        }

                        @Override
                        public void onNext(Boolean delete) {
                            if (delete) {
                                // After the server delete, the local account is signed out and the
                                // app restarts at StartProxyActivity with a cleared task, as in
                                // sign-out but without the analytics calls.
                                AppManager.getInstance().getAccount()
                                        .signOut(new AccountManagerCallback<Bundle>() {
                                            @Override
                                            public void run(AccountManagerFuture<Bundle> future) {
                                                Intent intent =
                                                        new Intent(activity, StartProxyActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(intent);
                                            }
                                        }, activity);
                                activity.hideProgressAllowingStateLoss();
                            }
                        }
                    });
        }
    }

    @Override
    public void onChangePasswordClick() {
        BaseActivity activity = getActivity();
        if (activity != null) {
            new ChangePasswordDialog()
                    .show(activity.getSupportFragmentManager(), ChangePasswordDialog.TAG);
        }
    }

    /**
     * Builds a ProfileRow from the model and the current profile and writes it through the UI data
     * provider on an I/O thread. It completes on the main thread and emits no items. Nothing is
     * written until the result is subscribed, and each subscription writes again. An edited avatar
     * gives sync 2 | 1 = 3; an unchanged one leaves 2.
     */
    public Observable<Void> saveProfile() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                ProfileListsModel profile = ProfileListsModel.getInstance();
                ProfileRow row = new ProfileRow();
                // Both name and surname must be non-null in the model, since toString is called on
                // each.
                row.setFirstName(getModel().getName().toString());
                row.setLastName(getModel().getSurname().toString());
                row.setAvatar(getModel().getAvatar());
                row.setEmail(profile.getProfileEmail());
                row.setId(ProfileListsModel.getInstance().getProfileId());
                row.setServerId(AppManager.getInstance().getAccount().getUserId());
                // profile data needs to be synced
                row.setSync(2L);
                if (!Objects.equals(profile.getProfileAvatar(), row.getAvatar())) {
                    // the avatar file needs to be synced too
                    row.setSync(row.getSync() | 1L);
                }
                AppManager.getInstance().getUIDataProvider().updateProfile(row);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the full sign-out chain. Each stage passes on a Boolean that is true only while
     * sign-out should continue. Once a false appears, it is carried through to the end unchanged.
     */
    protected Observable<Boolean> getSignOutObservable(final BaseActivity activity) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                final SyncDataProvider syncDataProvider =
                        AppManager.getInstance().getSyncDataProvider();
                // Three cursors over unsynced rows, plus the stored profile. The finally block
                // closes the cursors even when a check throws.
                final Cursor unSyncItems = syncDataProvider.getUnSync(Contract.Items.CONTENT_URI);
                final Cursor unSyncCollaborations = syncDataProvider
                        .getUnSync(Contract.Collaborations.CONTENT_URI);
                final Cursor unSyncAttachments = syncDataProvider
                        .getUnSync(Contract.Attachments.CONTENT_URI);
                final ProfileRow profile = syncDataProvider
                        .getProfile(AppManager.getInstance().getAccount().getUserId());
                boolean hasUnSyncData = true;
                try {
                    // Stops at the first source with pending data: an unsynced item, collaboration
                    // or attachment row, or a pending profile name or avatar sync.
                    hasUnSyncData = unSyncItems.moveToFirst() || unSyncCollaborations.moveToFirst() ||
                            unSyncAttachments.moveToFirst() || profile.syncName() || profile.syncAvatar();
                } finally {
                    unSyncItems.close();
                    unSyncCollaborations.close();
                    unSyncAttachments.close();
                }
                subscriber.onNext(hasUnSyncData);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean hasUnSyncData) {
                        // Runs on the main thread because of observeOn, so progress can be hidden
                        // before a dialog appears. Pending data leads to the sync dialog;
                        // otherwise a plain are-you-sure confirmation is shown.
                        activity.hideProgress();
                        return hasUnSyncData
                                ? getSyncObservable(activity)
                                : ConfirmDialog.confirm(activity, getString(R.string.sign_out),
                                getString(R.string.label_are_you_sure));
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean isSignOut) {
                        // Confirmation shows progress again and calls the API. Refusal yields
                        // false.
                        if (isSignOut) {
                            activity.showProgress("");
                            return getSignOutObservable();
                        }
                        return Observable.just(false);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean isSignOut) {
                        // Reminders are removed only after a successful API sign-out.
                        return isSignOut
                                ? removeAllReminders(activity)
                                : Observable.just(false);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSignOut) {
                        // Auto sign-in is disabled through the Google client built in the
                        // constructor, only for a completed sign-out.
                        if (isSignOut) {
                            Auth.CredentialsApi.disableAutoSignIn(mGoogleApiClient);
                        }
                    }
                });
    }

    /**
     * Maps the API's sign-out result to true. If the API completes without emitting an item,
     * nothing is emitted, and the caller treats that as no sign-out.
     */
    private Observable<Boolean> getSignOutObservable() {
        return AppManager.getInstance().getApi().signOut()
                .flatMap(new Func1<Void, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Void aVoid) {
                        return Observable.just(true);
                    }
                });
    }

    private Observable<Boolean> getDeleteObservable(final BaseActivity activity) {
        // The dialog's answer decides the rest: true shows progress and calls the API, false ends
        // the chain with false.
        return DeleteAccountDialog.delete(activity)
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean delete) {
                        if (delete) {
                            activity.showProgress("");
                            return getDeleteObservable();
                        }
                        return Observable.just(false);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean delete) {
                        if (delete) {
                            // A successful delete removes the credential saved under the account
                            // email and disables auto sign-in.
                            Auth.CredentialsApi.delete(mGoogleApiClient,
                                    new Credential
                                            .Builder(AppManager.getInstance().getAccount().getEmail())
                                            .build());
                            Auth.CredentialsApi.disableAutoSignIn(mGoogleApiClient);
                        }
                    }
                });
    }
    /**
     * Uses the same mapping to true as getSignOutObservable(), with the API call subscribed on a
     * new thread.
     */
    private Observable<Boolean> getDeleteObservable() {
        return AppManager.getInstance().getApi().deleteProfile()
                .flatMap(new Func1<Void, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Void aVoid) {
                        return Observable.just(true);
                    }
                })
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Removes reminders and their alarms at call time, not on subscription, and always reports
     * true.
     */
    private Observable<Boolean> removeAllReminders(BaseActivity activity) {
        RemindersManagerImpl.getInstance().removeRemindersWithAlarms(activity);
        return Observable.just(true);
    }

    private Observable<Boolean> getSyncObservable(final BaseActivity activity) {
        // Empty title. The two labels offer syncing or signing out anyway.
        return ConfirmDialog.confirm(activity,
                "",
                getString(R.string.all_unsaved_items_will_be_lost),
                getString(R.string.sync),
                getString(R.string.sign_out_anyway))
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean sign) {
                        // A false answer lets sign-out continue at once with true. A true answer
                        // asks for a sync first.
                        if (!sign) {
                            return Observable.just(true);
                        }
                        // Without a connection, the user is told one is needed and the chain ends
                        // with false, so nothing is signed out.
                        if (!NetworkUtils.isConnected()) {
                            AppManager.toast(getString(R.string.sync_require_connection_message));
                            return Observable.just(false);
                        }
                        activity.showProgress(getString(R.string.synchronizing));
                        // Shows a synchronizing message and passes on the Boolean from
                        // requestSync(0) as the decision to sign out. Errors from that sync are
                        // checked later in onSignOutClick.
                        return RequestSyncManager.getInstance().requestSync(0);
                    }
                });
    }
}
