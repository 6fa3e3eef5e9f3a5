/*
 * Runs one background sync of the account with the server. onPerformSync checks that the account
 * is usable and then calls a fixed order of steps: own profile, trusted emails and invites,
 * settings, upload of pending local changes, download of changed items with their profiles,
 * attachments and shares, and finally limits, suggestions, notifications and FAQ. Most steps are
 * wrapped in handleSafe, which logs and swallows failures; on a first sync it also retries network
 * errors through handle. After server data is merged, applyUnsyncChanges lays local edits that are
 * still pending back over the merged rows, so a download does not overwrite them. The adapter's
 * fields carry state between steps, chiefly mAccountProfile, which download steps use as the
 * fallback owner and so must be set before them.
 */
package com.symezo.android.syncadapters;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.CollaborateModel;
import com.symezo.android.api.models.FaqModel;
import com.symezo.android.api.models.InviteModel;
import com.symezo.android.api.models.ItemCollectionModel;
import com.symezo.android.api.models.ItemCommentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.api.models.ProfileModel;
import com.symezo.android.api.models.ProfileSettingsModel;
import com.symezo.android.api.models.ProtectResponseModel;
import com.symezo.android.api.models.RtaEventModel;
import com.symezo.android.api.models.SuggestionModel;
import com.symezo.android.api.models.SynchronizationModel;
import com.symezo.android.api.models.SynchronizationSharesModel;
import com.symezo.android.api.models.TrustedEmailsModel;
import com.symezo.android.api.models.UserNotificationModel;
import com.symezo.android.commons.Constants;
import com.symezo.android.db.Contract;
import com.symezo.android.db.dataproviders.SyncDataProvider;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.CollaborationRow;
import com.symezo.android.db.rows.CompanyProfileRow;
import com.symezo.android.db.rows.CompanyRow;
import com.symezo.android.db.rows.FaqRow;
import com.symezo.android.db.rows.GroupRow;
import com.symezo.android.db.rows.InviteRow;
import com.symezo.android.db.rows.ItemCommentRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.db.rows.ParticipantRow;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.db.rows.RoleRow;
import com.symezo.android.db.rows.RtaEventRow;
import com.symezo.android.db.rows.SuggestionRow;
import com.symezo.android.db.rows.TrustedMailsRow;
import com.symezo.android.db.rows.UserNotificationRow;
import com.symezo.android.db.utils.ItemFields;
import com.symezo.android.db.utils.Validator;
import com.symezo.android.managers.AttachmentManager;
import com.symezo.android.managers.ItemManager;
import com.symezo.android.managers.NotifyManager;
import com.symezo.android.managers.RemoteStorageManager;
import com.symezo.android.managers.SettingsManager;
import com.symezo.android.managers.SyncSubscriptionHelper;
import com.symezo.android.managers.ValidationManager;
import com.symezo.android.ui.models.ProfileListsModel;
import com.symezo.android.utils.Colors;
import com.symezo.android.utils.CryptUtils;
import com.symezo.android.utils.Objects;
import com.symezo.android.utils.Strings;
import com.symezo.android.utils.ToolbarUtils;
import com.symezo.android.utils.attachments.AttachmentHelper;

import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.Observer;

import timber.log.Timber;

/**
 * A sync adapter whose collaborators are read once from AppManager in init. One onPerformSync call
 * runs a whole pass, and private helpers share data through the fields below rather than through
 * parameters. mAccountProfile in particular is written by handleMyProfile, or read from the
 * database on change-only runs, and is then read by almost every download step.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private SyncDataProvider mDataProvider;
    private SymezoAccount mAccount;
    private SymezoApiImpl mApi;
    private RemoteStorageManager mRemoteStorageManager;
    private AttachmentManager mAttachmentManager;
    /**
     * Local profile row of the signed-in user. It is the fallback owner of new item and
     * collaboration rows, and its email and server id decide which shares belong to the current
     * user. It is null until onPerformSync assigns it, so any step that reads it must run after
     * that point.
     */
    private ProfileRow mAccountProfile;
    private UIDataProvider mUiDataProvider;

    /**
     * Passes the results of one download between handleItemsFromServer,
     * handleAttachmentsFromServer and handleSharesFromServer. profilesInDb is keyed by email and
     * itemsInDb by item server id. itemsLocalIds holds local ids as strings, the two server id
     * collections are the ones used for lookup and deletion, and lastSync is the server's
     * lastModified value for the batch.
     */
    private static class ItemsFromServerResult {
        public Map<String, ProfileRow> profilesInDb;
        public Map<String, ItemRow> itemsInDb;
        public Collection<String> itemsLocalIds;
        public Collection<String> itemsServerIdsToUpdate;
        public Collection<String> itemsServerIdsToDelete;
        public long lastSync;

        /**
         * Only the profile map is known when the object is built. handleItemsFromServer fills the
         * item fields and handleFromServerSync sets lastSync, so those fields stay null or zero
         * until both have run.
         */
        public ItemsFromServerResult(Map<String, ProfileRow> profiles) {
            this.profilesInDb = profiles;
        }
    }

    /**
     * init runs in the constructor, so every collaborator field is set before the framework can
     * call onPerformSync; the values are whatever AppManager holds at construction time.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        init();
    }

    private void init() {
        mAccount = AppManager.getInstance().getAccount();
        mDataProvider = AppManager.getInstance().getSyncDataProvider();
        mApi = AppManager.getInstance().getApi();
        mRemoteStorageManager = AppManager.getInstance().getRemoteStorageManager();
        mAttachmentManager = AppManager.getInstance().getAttachmentManager();
        mUiDataProvider = AppManager.getInstance().getUIDataProvider();
    }

    @Override
    public void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider,
                              final SyncResult syncResult) {

        // When the framework reports a sync already in progress, the method returns at once
        // without touching the stats or the stored error count.
        if (syncResult.syncAlreadyInProgress) {
            Timber.d("SYNC - sync already in progress");
            return;
        }

        final long syncStarted = System.currentTimeMillis();
        Timber.d("SYNC - sync started");
        // Both guards send a local broadcast with a specific action, log an IllegalStateException
        // and return before any network call. A user id of zero or less is rejected even when the
        // account reports itself authenticated.
        if (!mAccount.isAuthenticated()) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.symezo.android.Actions.SYNC_ERROR_NOT_AUTHENTICATED"));
            Timber.e(new IllegalStateException("Not Authenticated and trying to sync"), "");
            return;
        } else if (mAccount.getUserId() <= 0) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.symezo.android.Actions.SYNC_ERROR_EMPTY_USER"));
            Timber.e(new IllegalStateException("Authenticated but userId <= 0 and trying to sync"), "");
            return;
        }

        // A request carrying the upload extra returns immediately; uploading local changes happens
        // inside the normal pass through handleToServerSync.
        final boolean upload = extras.getBoolean("upload", false);
        if (upload) {
            Timber.d("Sync upload: ignoring second pass");
            return;
        }

        // A first sync is one with no stored last sync time (zero or less). It turns on retries in
        // handle and the paged download, and it controls the completion logic at the end. A
        // positive item id extra also forces onlyChanges: extras with item id 42 and no
        // only-changes flag still skip settings, limit checks, suggestions, notifications and FAQ.
        final boolean firstSync = mAccount.getLastSyncTime() <= 0;
        final long serverItemIdToSync = extras.getLong("com.symezo.android.SYNC_ITEM_ID", -1);
        final boolean onlyChanges = extras.getBoolean("com.symezo.android.SYNC_ONLY_CHANGES", false)
                || serverItemIdToSync > 0;
        final boolean onlyNotifications = extras.getBoolean("com.symezo.android.SYNC_NOTIFICATIONS_ONLY", false);

        Timber.d("Sync parameters: serverId=%s, onlyChanges=%s, onlyNotifications = %s", serverItemIdToSync, onlyChanges, onlyNotifications);

        // lastSync starts at 1 and is replaced by the server's lastModified after a download.
        // offset and itemsCount drive the first-sync paging loop below. The stored error count is
        // cleared before any step runs, so a pass that fails early still overwrites the previous
        // run's figure.
        long lastSync = 1;
        int offset = 0;
        int itemsCount = 0;
        int errorsCount = 0;
        mAccount.setLastSyncErrors(0);

        try {
            // A notifications-only run returns from inside the try block, which also skips the
            // content change notifications and the storing of the error count further down.
            if (onlyNotifications) {
                handleSafe(false, new HandleFunc() {
                    @Override
                    public void handle() {
                        handleUserNotifications();
                    }
                });

                Timber.d("SYNC - only Notifications handled.");
                return;
            }

            // When an email is known and only changes are wanted, the profile row is read locally
            // instead of refreshed. Otherwise handleMyProfile runs through handle rather than
            // handleSafe, so its failure escapes to the catch blocks below and ends the rest of
            // the pass.
            if (!TextUtils.isEmpty(mAccount.getEmail()) && onlyChanges) {
                mAccountProfile = mDataProvider.getProfile(mAccount.getUserId());
            } else {
                handle(firstSync, new HandleFunc() {
                    @Override
                    public void handle() {
                        handleMyProfile();
                    }
                });
                handleSafe(firstSync, new HandleFunc() {
                    @Override
                    public void handle() {
                        handleTrustedMails();
                    }
                });
                handleSafe(firstSync, new HandleFunc() {
                    @Override
                    public void handle() {
                        handleInvites();
                    }
                });
            }

            // handleSettings calls handleTrustedMails and handleInvites again, so on a full pass
            // those two steps run twice.
            if (!onlyChanges) {
                handleSafe(firstSync, new HandleFunc() {
                    @Override
                    public void handle() {
                        handleSettings();
                    }
                });
            }
            // Uploading comes before the download, so new local rows get server ids and pending
            // edits reach the server before changes are pulled back.
            handleToServerSync(firstSync);

            // The one-element array lets the anonymous HandleFunc hand back its result, because it
            // cannot assign a local variable. If the download fails inside handleSafe, result[0]
            // stays null; reading it further down then throws, and the generic catch counts that
            // as an error.
            final ItemsFromServerResult[] result = new ItemsFromServerResult[1];

            // A first sync fetches the first page of 100 from offset 0 with no time filter. Later
            // syncs fetch the changes made since the stored last sync time.
            if (firstSync) {
                handleSafe(true, new HandleFunc() {
                    @Override
                    public void handle() {
                        result[0] = handleFromServerSync(100, 0);
                    }
                });
            } else {
                handleSafe(false, new HandleFunc() {
                    @Override
                    public void handle() {
                        result[0] = handleFromServerSync();
                    }
                });
            }

            if (firstSync) {
                mAccount.setNotesCount(mDataProvider.getNotesCount(ProfileListsModel.getInstance().getProfileId()));
            }
            // A premium account whose expiration time has passed goes through the subscription
            // check; its observer runs handleCheckLimits on completion, except on a first sync.
            // Otherwise limits are checked directly, and only on full runs that are not first
            // syncs.
            if (mAccount.isPremium() && mAccount.getExpirationDate() < DateTime.now().getMillis()) {
                SyncSubscriptionHelper.newInstance(getContext()).checkSubscriptions(makeSubscriptionsObserver(firstSync));
            } else if (!firstSync && !onlyChanges) {
                handleCheckLimits();
            }
            if (!onlyChanges) {
                handleSafe(firstSync, new HandleFunc() {
                    @Override
                    public void handle() {
                        handleSuggestions();
                    }
                });
                handleSafe(firstSync, new HandleFunc() {
                    @Override
                    public void handle() {
                        handleUserNotifications();
                    }
                });
                handleSafe(firstSync, new HandleFunc() {
                    @Override
                    public void handle() {
                        handleFaq();
                    }
                });
            }
            // itemsCount is the number of local rows matched by the batch's item and parent server
            // ids, not the number of models received. On a later sync the time is stored here; on
            // a first sync it is stored only after every page has succeeded.
            lastSync = result[0].lastSync;
            itemsCount = result[0].itemsInDb.size();
            if (!firstSync) {
                mAccount.setLastSyncTime(lastSync);
            }
        } catch (Validator.ValidationException ex) {
            Timber.e(ex, "onPerformSync:" + ex.getMessage());
            errorsCount++;
            ValidationManager.resolveValidationException(ex);
        } catch (RetrofitError exception) {
            errorsCount++;
            Timber.e(exception, "onPerformSync:" + exception.getMessage());
            if (exception.getCause() != null) {
                Timber.e(exception.getCause(), "onPerformSync:" + exception.getCause().getMessage());
            }
        } catch (Exception exception) {
            errorsCount++;
            syncResult.stats.numIoExceptions = 1L;
            Timber.e(exception, "onPerformSync:" + exception.getMessage());
        }

        // The error count is written only when the account is still authenticated at this point.
        if (mAccount.isAuthenticated()) {
            mAccount.setLastSyncErrors(errorsCount);
        }

        // The items URI is notified only when the download matched rows or on a first sync.
        // Profiles, collaborations and attachments are notified on every pass that gets this far.
        if (itemsCount > 0 || firstSync) {
            getContext().getContentResolver().notifyChange(Contract.Items.CONTENT_URI, null);
        }
        getContext().getContentResolver().notifyChange(Contract.Profiles.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(Contract.Collaborations.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(Contract.Attachments.CONTENT_URI, null);

        // On a first sync with errors, notification 1001 is cancelled and no last sync time is
        // stored. The next run then again counts as a first sync and restarts the paged download
        // from offset 0.
        if (firstSync) {
            if (errorsCount > 0) {
                NotifyManager.cancel(1001L);
            } else {
                // The first sync loads items in pages of 100
                if (itemsCount >= 100) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.symezo.android.Actions.SYNC_FIRST_PART_COMPLETED"));
                    // Pages are fetched at offsets 100, 200 and so on while the previous page
                    // matched at least 100 local rows. For example, pages matching 100, 100 and
                    // then 37 rows fetch offsets 100 and 200, and the loop ends after the page
                    // with 37. The change notifications inside repeat only for pages that matched
                    // something.
                    while (itemsCount >= 100) {
                        offset += 100;
                        try {
                            final ItemsFromServerResult pageResult[] = new ItemsFromServerResult[1];

                            final int finalOffset = offset;
                            handleSafe(true, new HandleFunc() {
                                @Override
                                public void handle() {
                                    pageResult[0] = handleFromServerSync(100, finalOffset);
                                }
                            });

                            mAccount.setNotesCount(mDataProvider.getNotesCount(ProfileListsModel.getInstance().getProfileId()));
                            lastSync = pageResult[0].lastSync;

                            itemsCount = pageResult[0].itemsInDb.size();
                            if (itemsCount > 0) {
                                getContext().getContentResolver().notifyChange(Contract.Items.CONTENT_URI, null);
                                getContext().getContentResolver().notifyChange(Contract.Profiles.CONTENT_URI, null);
                                getContext().getContentResolver().notifyChange(Contract.Collaborations.CONTENT_URI, null);
                                getContext().getContentResolver().notifyChange(Contract.Attachments.CONTENT_URI, null);
                            }
                        } catch (RetrofitError exception) {
                            errorsCount++;
                            Timber.e(exception, "onPerformSync:" + exception.getMessage());
                            if (exception.getCause() != null) {
                                Timber.e(exception.getCause(), "onPerformSync:" + exception.getCause().getMessage());
                            }
                        } catch (Exception exception) {
                            errorsCount++;
                            syncResult.stats.numIoExceptions = 1L;
                            Timber.e(exception, "onPerformSync:" + exception.getMessage());
                        }
                        // errorsCount accumulates across the whole pass, so any failure, including
                        // one from before the loop, stops paging after the current page.
                        if (errorsCount > 0) {
                            break;
                        }
                    }

                    if (mAccount.isAuthenticated()) {
                        mAccount.setLastSyncErrors(errorsCount);
                    }
                }

                // A fully successful first sync stores the last page's lastModified value as the
                // last sync time, which turns later runs into incremental syncs, and then shows
                // the completion notification.
                if (errorsCount > 0) {
                    NotifyManager.cancel(1001L);
                } else {
                    mAccount.setLastSyncTime(lastSync);
                    NotifyManager.showSyncCompleted();
                }
            }
        }
        Timber.d("SYNC - sync ended:" + (System.currentTimeMillis() - syncStarted));
    }

    // Retries a failed request up to 4 times when throwError is set, otherwise rethrows at once
    private void handle(boolean throwError, HandleFunc func) {
        int attempts = 0;
        while (true) {
            try {
                func.handle();
                break;
            } catch (RetrofitError error) {
                Timber.e(error, "handle()");
                // With throwError set, a call that keeps failing runs five times with four waits
                // of two seconds each, about eight seconds in all, and then rethrows. Only
                // RetrofitError is retried; any other exception leaves at once. If the thread is
                // interrupted during a wait, the interrupt flag is restored and the original error
                // is rethrown.
                if (throwError && attempts < 4) {
                    ++attempts;
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw error;
                    }
                } else {
                    throw error;
                }
            }
        }
    }

    /**
     * Catches everything, including errors that handle rethrew after its retries. Validation
     * exceptions also go to ValidationManager. Nothing propagates, so a failure caught here is not
     * counted in onPerformSync's errorsCount.
     */
    private void handleSafe(boolean throwError, HandleFunc func) {
        try {
            handle(throwError, func);
        } catch (Validator.ValidationException validationException) {
            Timber.e(validationException, "handleSafe()");
            ValidationManager.resolveValidationException(validationException);
        } catch (Exception exception) {
            Timber.e(exception, "handleSafe()");
        }
    }

    /**
     * Refreshes the notes count first, because checkNoteLimits works from it. A notes message
     * appears only when the level rises above the stored one: 2 shows 50%, 3 shows 75% and 4 shows
     * 100%. With a stored 2 and a current 3, the 75% text is shown and 3 is stored. A drop, for
     * example from 3 to 1, shows nothing but is still stored.
     */
    private void handleCheckLimits() {
        boolean showedAlready = false;
        int lastNotesCheck = mAccount.getLastCheckNotesLimits();
        mAccount.setNotesCount(mDataProvider.getNotesCount(ProfileListsModel.getInstance().getProfileId()));
        int checkNotes = mAccount.checkNoteLimits();
        if (lastNotesCheck < checkNotes) {
            switch (checkNotes) {
                case 2:
                    NotifyManager.showFreeLimitText("", getContext().getString(R.string.label_personal_limit_notes, "50%"), checkNotes);
                    showedAlready = true;
                    break;
                case 3:
                    NotifyManager.showFreeLimitText("", getContext().getString(R.string.label_personal_limit_notes, "75%"), checkNotes);
                    showedAlready = true;
                    break;
                case 4:
                    NotifyManager.showFreeLimitText("", getContext().getString(R.string.label_personal_limit_notes, "100%"), checkNotes);
                    showedAlready = true;
                    break;
            }
        }
        if (lastNotesCheck != checkNotes) {
            mAccount.setLastCheckNotesLimits(checkNotes);
        }
        // The attachment check runs only when no notes message was shown in this call. It reacts
        // to any change of level, and level 100 shows the same 100% text as level 4. The stored
        // attachment level is updated only inside this branch, so a change hidden behind a notes
        // message is reported on a later run.
        if (!showedAlready) {
            int lastAttachCheck = mAccount.getLastCheckAttachLimits();
            int attachCheck = mAccount.checkAttachLimits();
            if (attachCheck != lastAttachCheck) {
                switch (attachCheck) {
                    case 2:
                        NotifyManager.showFreeLimitText("", getContext().getString(R.string.label_personal_limit_attach, "50%"));
                        break;
                    case 3:
                        NotifyManager.showFreeLimitText("", getContext().getString(R.string.label_personal_limit_attach, "75%"));
                        break;
                    case 4:
                        NotifyManager.showFreeLimitText("", getContext().getString(R.string.label_personal_limit_attach, "100%"));
                        break;
                    case 100:
                        NotifyManager.showFreeLimitText("", getContext().getString(R.string.label_personal_limit_attach, "100%"));
                        break;
                }
                mAccount.setLastCheckAttachLimits(attachCheck);
            }
        }
    }

    /**
     * Reconciles the signed-in user's profile with the server in one of two ways. With no local
     * row, it builds one from the server profile; with a row, it pushes pending name and avatar
     * changes and overwrites the row with the server values. Both ways copy the account type,
     * space and notes totals onto the account and leave the row in mAccountProfile.
     */
    private void handleMyProfile() {
        final SymezoAccount account = AppManager.getInstance().getAccount();
        final ProfileRow myAccountProfile = mDataProvider.getProfile(account.getUserId());
        ProfileModel profileModel = mApi.getUserProfile();
        ProfileRow profileRow;
        // A local id of zero or less means the profile row has not been stored yet, so it is
        // created as already synced and the profiles URI is notified straight away.
        if (myAccountProfile.getId() <= 0) {
            profileRow = new ProfileRow();
            profileRow.setServerId(profileModel.id);
            profileRow.setFirstName(profileModel.firstName);
            profileRow.setLastName(profileModel.lastName);
            profileRow.setEmail(profileModel.email);
            profileRow.setAvatar(profileModel.avatar);
            profileRow.setUpdatedAt(profileModel.updatedAt.getMillis());
            profileRow.setInboxUserName(profileModel.inboxUsername);
            account.setAccountType(profileModel.premium != null ? profileModel.premium : 0,
                    profileModel.premiumExpired == null ? 0 : profileModel.premiumExpired.getMillis());
            if (profileModel.space != null) {
                account.setFreeSpace(profileModel.space.getFree());
                account.setTotalSpace(profileModel.space.getTotal());
            }
            account.setEmail(profileModel.email);
            if (profileModel.notes != null) {
                account.setTotalNotesCount(profileModel.notes.getTotal());
            }

            profileRow.setSync(0L);
            mDataProvider.create(Collections.singletonList(profileRow));
            getContext().getContentResolver().notifyChange(Contract.Profiles.CONTENT_URI, null);
        } else {
            boolean isSyncAvatar = true;
            // When a name change is pending, the update call's response replaces the fetched
            // profile, so every copy below uses the values returned after the update.
            if (myAccountProfile.syncName()) {
                profileModel = mApi.updateUserProfile(myAccountProfile.getFirstName(), myAccountProfile.getLastName());
            }
            // The finally block keeps the local avatar path whether or not the upload succeeded. A
            // failed upload clears isSyncAvatar, which leaves the row's sync flag at 1 so the
            // upload is tried again on the next pass.
            if (myAccountProfile.syncAvatar()) {
                final Uri uri = Uri.parse(myAccountProfile.getAvatar());
                final File file = new File(uri.getPath());
                try {
                    mApi.setProfileAvatar(new TypedFile("image/", file));
                } catch (Exception e) {
                    isSyncAvatar = false;
                    Timber.e(e, e.getMessage());
                } finally {
                    profileModel.avatar = myAccountProfile.getAvatar();
                }
            } else if (myAccountProfile.getAvatar() != null) {
                final Uri uri = Uri.parse(myAccountProfile.getAvatar());
                final File file = new File(uri.getPath());
                if (file.exists()) {
                    profileModel.avatar = myAccountProfile.getAvatar();
                }
            }
            profileRow = myAccountProfile;
            account.setAccountType(profileModel.premium != null ? profileModel.premium : 0,
                    profileModel.premiumExpired == null ? 0 : profileModel.premiumExpired.getMillis());
            if (profileModel.space != null) {
                account.setFreeSpace(profileModel.space.getFree());
                account.setTotalSpace(profileModel.space.getTotal());
                account.setEmail(profileModel.email);
            }
            if (profileModel.notes != null) {
                account.setTotalNotesCount(profileModel.notes.getTotal());
            }

            profileRow.setServerId(profileModel.id);
            profileRow.setFirstName(profileModel.firstName);
            profileRow.setLastName(profileModel.lastName);
            profileRow.setAvatar(profileModel.avatar);
            profileRow.setUpdatedAt(profileModel.updatedAt.getMillis());
            profileRow.setInboxUserName(profileModel.inboxUsername);
            profileRow.setSync(isSyncAvatar ? 0L : 1L);
            mDataProvider.update(Collections.singletonList(profileRow), "_id");
        }
        mAccountProfile = profileRow;
        // Root items and the invite link are fetched only when the profile row was just created or
        // the account has no inbox id yet; the roots are stored under the profile's local id.
        if (myAccountProfile.getId() <= 0 || account.getInboxId() <= 0) {
            final List<ItemModel> roots = mApi.getRootItems();
            handleSyncRoots(profileRow.getId(), roots, true);
            AppManager.getPreferenceManager().setInviteLink(mApi.getInvitesLink().link);
        }
    }

    /**
     * Compares the locally stored settings sync time with the server's update time. For example,
     * local 500 against server 400 pushes the local settings, while local 400 against server 400
     * pulls the server copy and refreshes companies and groups. Trusted emails, invites and roles
     * are processed either way.
     */
    private void handleSettings() {
        final ProfileSettingsModel settingsModel = mApi.getUserSettings();

        long lastSync = AppManager.getPreferenceManager().getSettingsLastSyncTime();
        if (lastSync > settingsModel.updateTime) {
            mApi.setUserSettings(SettingsManager.getSettings());
        } else {
            SettingsManager.setSettings(settingsModel, mAccountProfile);
            handleCompanies(settingsModel.companies);
            handleGroups(settingsModel.groups);
        }
        handleTrustedMails();
        handleInvites();
        handleRoles();
    }

    /**
     * Roles are fetched only when a company with a positive server id is selected.
     */
    private void handleRoles() {
        final long companyId = ProfileListsModel.getInstance().getCompanyServerId();
        if (companyId > 0) {
            ItemManager.handleRoles(mApi.getRoles(companyId));
        }
    }

    /**
     * Merges server groups and their participants into local rows by server id. Groups present
     * locally but missing from the server are deleted, renamed groups are updated, and each
     * group's participants are created, updated or deleted to match the server list.
     */
    private void handleGroups(List<ProfileSettingsModel.UserGroupExtendedModel> groups) {
        final Map<String, GroupRow> groupRowMap = AppManager.getInstance()
                .getReaderFactory().reader(GroupRow.class)
                .toMap(mUiDataProvider.getGroups(), "group_server_id");

        Collection<GroupRow> groupsToUpdate = new ArrayList<>();
        Collection<ParticipantRow> participantsToCreate = new ArrayList<>();
        Collection<ParticipantRow> participantsToUpdate = new ArrayList<>();

        if (groups != null) {
            for (ProfileSettingsModel.UserGroupExtendedModel group : groups) {
                // Removing from the map marks the group as seen; whatever remains after the loop
                // is deleted by server id at the end.
                GroupRow oldGroup = groupRowMap.remove(String.valueOf(group.id));
                if (oldGroup == null) {
                    // A missing group is created at once rather than batched, because its local id
                    // is needed for the participant rows built below.
                    oldGroup = mUiDataProvider.create(new GroupRow(group.id, group.name));
                } else if (!StringUtils.equals(oldGroup.getName(), group.name)) {
                    oldGroup.setName(group.name);
                    groupsToUpdate.add(oldGroup);
                }

                final Map<String, ParticipantRow> participantRowMap = AppManager.getInstance()
                        .getReaderFactory().reader(ParticipantRow.class)
                        .toMap(mUiDataProvider.getParticipants(oldGroup.getId()), "participant_server_id");
                if (group.participants != null) {
                    // User server ids are collected first so that every referenced profile is
                    // loaded in one query before the participants are compared.
                    Set<String> usersServerIds = new HashSet<>();
                    for (final ProfileSettingsModel.UserGroupExtendedModel.UserGroupParticipant participant : group.participants) {
                        if (participant.hasUser()) {
                            usersServerIds.add(String.valueOf(participant.getUserId()));
                        }
                    }
                    final Map<String, ProfileRow> usersMap = mUiDataProvider.get(
                            ProfileRow.class, usersServerIds,
                            "profiles_server_id", "profiles_server_id");
                    Collection<ProfileRow> usersToUpdate = new ArrayList<>();
                    for (ProfileSettingsModel.UserGroupExtendedModel.UserGroupParticipant participant : group.participants) {
                        long userId = 0;
                        long userServerId = 0;
                        if (participant.hasUser()) {
                            ProfileRow oldUser = usersMap.get(String.valueOf(participant.getUserId()));
                            if (oldUser == null) {
                                oldUser = mUiDataProvider.create(new ProfileRow(participant.getUserId(),
                                        participant.getFirstName(),
                                        participant.getLastName(),
                                        participant.getEmail(),
                                        participant.getAvatar()));
                            } else if (oldUser.getId() != ProfileListsModel.getInstance().getProfileId()) {
                                boolean updateUser = !StringUtils.equals(oldUser.getFirstName(), participant.getFirstName())
                                        || !StringUtils.equals(oldUser.getLastName(), participant.getLastName())
                                        || !StringUtils.equals(oldUser.getEmail(), participant.getEmail())
                                        || !StringUtils.equals(oldUser.getAvatar(), participant.getAvatar());
                                if (updateUser) {
                                    oldUser.setFirstName(participant.getFirstName());
                                    oldUser.setLastName(participant.getLastName());
                                    oldUser.setEmail(participant.getEmail());
                                    oldUser.setAvatar(participant.getAvatar());
                                    usersToUpdate.add(oldUser);
                                }
                            }
                            userId = oldUser.getId();
                            userServerId = oldUser.getServerId();
                        }
                        // Participants are matched by their own server id, and a participant
                        // without a user keeps user id and user server id at 0.
                        final ParticipantRow oldParticipant = participantRowMap.remove(String.valueOf(participant.getId()));
                        if (oldParticipant == null) {
                            participantsToCreate.add(new ParticipantRow(
                                    participant.getId(),
                                    oldGroup.getId(), oldGroup.getServerId(), userId, userServerId,
                                    participant.getEmail(), participant.getFirstName(),
                                    participant.getLastName(), participant.getAvatar()));
                        } else {
                            final boolean updateParticipant = !StringUtils.equals(oldParticipant.getFirstName(), participant.getFirstName())
                                    || !StringUtils.equals(oldParticipant.getLastName(), participant.getLastName())
                                    || !StringUtils.equals(oldParticipant.getEmail(), participant.getEmail())
                                    || !StringUtils.equals(oldParticipant.getAvatar(), participant.getAvatar())
                                    || oldParticipant.getGroupId() != oldGroup.getId()
                                    || oldParticipant.getGroupServerId() != oldGroup.getServerId()
                                    || oldParticipant.getUserId() != userId
                                    || oldParticipant.getUserServerId() != userServerId;
                            if (updateParticipant) {
                                oldParticipant.setGroupId(oldGroup.getId());
                                oldParticipant.setGroupServerId(oldGroup.getServerId());
                                oldParticipant.setUserId(userId);
                                oldParticipant.setUserServerId(userServerId);
                                oldParticipant.setFirstName(participant.getFirstName());
                                oldParticipant.setLastName(participant.getLastName());
                                oldParticipant.setEmail(participant.getEmail());
                                oldParticipant.setAvatar(participant.getAvatar());
                                participantsToUpdate.add(oldParticipant);
                            }
                        }
                    }
                    mDataProvider.update(usersToUpdate, "_id");
                }

                // Runs for every group returned by the server, deleting that group's local
                // participants that were not in its server list.
                mDataProvider.delete(Contract.Participants.CONTENT_URI,
                        participantRowMap.keySet(), "participant_server_id");
            }
        }

        mDataProvider.delete(Contract.Groups.CONTENT_URI, groupRowMap.keySet(), "group_server_id");
        mDataProvider.update(groupsToUpdate, "_id");
        mDataProvider.create(participantsToCreate);
        mDataProvider.update(participantsToUpdate, "_id");
    }

    /**
     * Upserts each server company and its list item, then replaces the company's profile links.
     * For every company the list item is read locally and fetched from the API; a new item becomes
     * a root row at level 0 with path "/". Companies missing from the server are deleted at the
     * end.
     */
    private void handleCompanies(List<ProfileSettingsModel.CompanyModel> companies) {
        final UIDataProvider dataProvider = AppManager.getInstance().getUIDataProvider();
        final Map<String, CompanyRow> oldCompanies = AppManager.getInstance()
                .getReaderFactory().reader(CompanyRow.class)
                .toMap(dataProvider.getCompanies(), "company_server_id");
        if (companies != null) {
            for (ProfileSettingsModel.CompanyModel company : companies) {
                final CompanyRow companyRow = oldCompanies.remove(String.valueOf(company.id));

                ItemRow itemRow = dataProvider.get(ItemRow.class,
                        Collections.singletonList(String.valueOf(company.listId)),
                        "item_server_id", "item_server_id").get(String.valueOf(company.listId));
                final ItemModel itemModel = mApi.getItemById(company.listId);
                // When the API returns no item, no item row is created or updated, and without a
                // local row the company's local list id becomes 0.
                if (itemModel != null) {
                    if (itemRow == null) {
                        itemRow = new ItemRow();
                        itemRow.setLevel(0);
                        itemRow.setParentId(0);
                        itemRow.setPath("/");
                        itemRow.setRoot(true);
                        updateOwnerId(itemRow, itemModel);
                        updateRowWithModel(itemRow, itemModel);
                        mDataProvider.create(Collections.singletonList(itemRow));
                    } else {
                        updateOwnerId(itemRow, itemModel);
                        mDataProvider.update(Collections.singletonList(itemRow), "item_server_id");
                    }
                }

                final long listItemId = itemRow != null ? itemRow.getId() : 0;

                CompanyRow newCompany;
                if (companyRow == null) {
                    newCompany = new CompanyRow();
                    newCompany.setServerId(company.id);
                    newCompany.setName(company.name);
                    newCompany.setListId(listItemId);
                    newCompany.setListServerId(company.listId);
                    dataProvider.create(newCompany);
                } else {
                    newCompany = companyRow;
                    newCompany.setServerId(company.id);
                    newCompany.setName(company.name);
                    newCompany.setListId(listItemId);
                    newCompany.setListServerId(company.listId);
                    dataProvider.update(Collections.singleton(newCompany));
                }

                // A HashSet collects the links, and only users with a non-empty email are kept,
                // since handleProfiles matches profiles by email.
                final Collection<CompanyProfileRow> toCreate = new HashSet<>();
                if (company.users != null) {
                    final Map<String, ProfileModel> profiles = new HashMap<>();
                    for (final ProfileModel profile : company.users) {
                        if (!TextUtils.isEmpty(profile.email)) {
                            profiles.put(profile.email, profile);
                        }
                    }

                    final Collection<ProfileRow> profilesInDb = handleProfiles(profiles).values();
                    for (final ProfileRow profileRow : profilesInDb) {
                        toCreate.add(new CompanyProfileRow(newCompany.getId(), profileRow.getId()));
                    }
                }

                // All existing links of the company are deleted before the new set is inserted, so
                // the links end up matching the server list exactly.
                mDataProvider.delete(Contract.CompanyProfiles.CONTENT_URI,
                        String.format(Locale.US, "%s=?", "company_profiles_company_id"),
                        new String[]{String.valueOf(newCompany.getId())});

                if (!toCreate.isEmpty()) {
                    mDataProvider.create(toCreate);
                }
            }
        }

        if (!oldCompanies.keySet().isEmpty()) {
            mDataProvider.delete(Contract.Companies.CONTENT_URI, oldCompanies.keySet(), "company_server_id");
        }

        dataProvider.notifyChange(Contract.Companies.CONTENT_URI);
    }

    /**
     * Gives the item row a local owner id. A server owner with a positive id is looked up by
     * server id and created when no local row exists; otherwise the row falls back to the
     * signed-in user's profile, so mAccountProfile must already be set.
     */
    private void updateOwnerId(final ItemRow itemRow, final ItemModel itemModel) {
        final ProfileModel owner = itemModel.owner;
        if (owner != null && owner.id > 0) {
            ProfileRow profileRow = mDataProvider.getProfile(owner.id);
            if (profileRow == null || profileRow.getId() <= 0) {
                profileRow = new ProfileRow(owner.id, owner.firstName, owner.lastName,
                        owner.avatar, owner.email);
                mDataProvider.create(Collections.singleton(profileRow));
            }
            itemRow.setOwnerId(profileRow.getId());
        } else {
            itemRow.setOwnerId(mAccountProfile.getId());
        }
    }

    /**
     * Sends the emails of locally added, unsynced invites, then fetches the server's invite list
     * and reconciles local rows with it by email.
     */
    private void handleInvites() {
        Cursor cursor = mDataProvider.getUnSync(Contract.Invites.CONTENT_URI);
        Map<String, InviteRow> rowsInDb = AppManager.getInstance().getReaderFactory().reader(InviteRow.class).toMap(cursor, "invites_email");
        Set<String> invitesEmails = new HashSet<>();
        for (InviteRow row : rowsInDb.values()) {
            invitesEmails.add(row.getEmail());
        }
        List<InviteModel> inviteModels;
        // If either call fails, the method returns without changing local rows, so the unsynced
        // invites are sent again on the next pass.
        try {
            mApi.postInvites(invitesEmails);
            inviteModels = mApi.getInvites();
        } catch (RetrofitError error) {
            logRetrofitError(error);
            return;
        }
        Set<String> inviteEmails = new HashSet<>();
        for (InviteModel model : inviteModels) {
            inviteEmails.add(model.invitedEmail);
        }

        // The table is read again in full, not just the unsynced rows, so that rows the server no
        // longer lists can be deleted.
        rowsInDb = AppManager.getInstance().getReaderFactory().reader(InviteRow.class)
                .toMap(getContext().getContentResolver().query(Contract.Invites.CONTENT_URI, null, null, null, null), "invites_email");

        Collection<InviteRow> toCreate = new ArrayList<>();
        Collection<InviteRow> toUpdate = new ArrayList<>();
        for (InviteModel model : inviteModels) {
            InviteRow row = rowsInDb.remove(model.invitedEmail);
            if (row == null) {
                // A bonus above zero marks the invite as accepted; matched and new rows are all
                // stored as synced.
                InviteRow newRow = new InviteRow(model.id, model.invitedEmail, Integer.valueOf(model.bonus) > 0);
                newRow.setBonus(Integer.valueOf(model.bonus));
                newRow.setSync(0L);
                toCreate.add(newRow);
            } else {
                row.setAccepted(Integer.valueOf(model.bonus) > 0);
                row.setBonus(Integer.valueOf(model.bonus));
                row.setSync(0L);
                toUpdate.add(row);
            }
        }

        mDataProvider.create(toCreate);
        mDataProvider.update(toUpdate, "_id");
        mDataProvider.delete(Contract.Invites.CONTENT_URI, rowsInDb.keySet(), "invites_email");
    }

    /**
     * Pushes local trusted-email changes and then mirrors the server list. Rows marked for
     * deletion are deleted on the server and then locally; fully unsynced rows are added and
     * receive their server id.
     */
    private void handleTrustedMails() {
        Cursor cursor = mDataProvider.getUnSync(Contract.TrustedEmails.CONTENT_URI);
        Map<String, TrustedMailsRow> rowsInDb = AppManager.getInstance().getReaderFactory().reader(TrustedMailsRow.class).toMap(cursor, "_id");
        List<TrustedMailsRow> toUpdate = new ArrayList<>();
        List<String> toDeleteIds = new ArrayList<>();
        for (TrustedMailsRow row : rowsInDb.values()) {
            try {
                if (row.syncDelete()) {
                    mApi.deleteTrustedEmail(row.getServerId());
                    toDeleteIds.add(String.valueOf(row.getId()));
                } else if (row.syncFully()) {
                    TrustedEmailsModel model = mApi.addTrustedEmail(row.getEmail());
                    row.setSync(0L);
                    row.setServerId(model.id);
                    toUpdate.add(row);
                }
            } catch (RetrofitError e) {
                logRetrofitError(e);
                // A socket failure stops the loop and leaves the remaining rows unsynced for the
                // next pass; any other failure skips only that row.
                if (e.getCause() instanceof SocketException) {
                    break;
                }
            }
        }

        mDataProvider.update(toUpdate, "_id");
        mDataProvider.delete(Contract.TrustedEmails.CONTENT_URI, toDeleteIds, "_id");

        // This fetch is not caught here, so its failure ends the step inside handleSafe after the
        // local changes above have been written.
        final List<TrustedEmailsModel> models = mApi.getUserTrustedEmails();

        Set<String> serverIds = new HashSet<>();
        for (TrustedEmailsModel model : models) {
            serverIds.add(String.valueOf(model.id));
        }
        rowsInDb = AppManager.getInstance().getReaderFactory().reader(TrustedMailsRow.class)
                .toMap(getContext().getContentResolver().query(Contract.TrustedEmails.CONTENT_URI, null, null, null, null), "trusted_server_id");
        // Rows whose server id is 0 have not been uploaded yet, so dropping that key keeps them
        // out of the deletion below.
        rowsInDb.remove("0");

        List<TrustedMailsRow> toCreate = new ArrayList<>();

        for (TrustedEmailsModel model : models) {
            TrustedMailsRow row = rowsInDb.remove(String.valueOf(model.id));
            if (row == null) {
                TrustedMailsRow newRow = new TrustedMailsRow(model.id, model.email);
                newRow.setSync(0L);
                toCreate.add(newRow);
            }
        }

        mDataProvider.create(toCreate);
        mDataProvider.delete(Contract.TrustedEmails.CONTENT_URI, rowsInDb.keySet(), "trusted_server_id");
    }

    /**
     * Pushes pending accept or reject decisions, then stores new server suggestions whose source
     * and target items both exist locally.
     */
    private void handleSuggestions() {
        final Cursor cursor = mDataProvider.getUnSync(Contract.Suggestions.CONTENT_URI);
        final List<SuggestionRow> suggestionRowList = AppManager.getInstance()
                .getReaderFactory().reader(SuggestionRow.class)
                .toList(cursor);
        final List<String> toDeleteIds = new ArrayList<>();
        for (final SuggestionRow row : suggestionRowList) {
            try {
                if (row.syncAccept()) {
                    mApi.acceptSuggestion(row.getServerId());
                } else if (row.syncReject()) {
                    mApi.rejectSuggestion(row.getServerId());
                }
                // A row is deleted locally once its call succeeds, and also when neither decision
                // flag is set; a failed call keeps the row.
                toDeleteIds.add(String.valueOf(row.getId()));
            } catch (RetrofitError error) {
                logRetrofitError(error);
                if (error.getCause() instanceof SocketException) {
                    break;
                }
            }
        }
        mDataProvider.delete(Contract.Suggestions.CONTENT_URI, toDeleteIds, "_id");

        final List<SuggestionModel> suggestions = mApi.getSuggestions();
        final List<SuggestionRow> toCreate = new ArrayList<>();
        final Set<String> itemServerIds = new HashSet<>();
        final Set<String> suggestionServerIds = new HashSet<>();
        for (final SuggestionModel suggestion : suggestions) {
            suggestionServerIds.add(String.valueOf(suggestion.id));
            itemServerIds.add(String.valueOf(suggestion.source.id));
            itemServerIds.add(String.valueOf(suggestion.target.id));
        }
        final Map<String, SuggestionRow> suggestionRowMap = mDataProvider.get(SuggestionRow.class, suggestionServerIds, "server_id");
        final Map<String, ItemRow> itemRowMap = mDataProvider.get(ItemRow.class, itemServerIds, "item_server_id");
        for (final SuggestionModel suggestion : suggestions) {
            // Suggestions already stored are skipped; one whose source or target item has no local
            // row is skipped too and may be stored on a later pass.
            if (!suggestionRowMap.containsKey(String.valueOf(suggestion.id))) {
                final ItemRow sourceItemRow = itemRowMap.get(String.valueOf(suggestion.source.id));
                final ItemRow targetItemRow = itemRowMap.get(String.valueOf(suggestion.target.id));
                if (sourceItemRow != null && targetItemRow != null) {
                    final SuggestionRow row = new SuggestionRow();
                    row.setServerId(suggestion.id);
                    row.setSourceServerId(suggestion.source.id);
                    row.setTargetServerId(suggestion.target.id);
                    row.setSourceId(sourceItemRow.getId());
                    row.setTargetId(targetItemRow.getId());
                    toCreate.add(row);
                }
            }
        }
        mDataProvider.create(toCreate);
    }

    /**
     * Builds local rows for the three server root items, matched by name and given localized
     * titles, and stores the local ids of these roots on the account.
     */
    private void handleSyncRoots(long ownerId, List<ItemModel> roots, boolean recursive) {
        List<ItemRow> toCreate = new ArrayList<>(3);
        String name;
        ItemRow lists = null;
        ItemRow inbox = null;
        ItemRow trash = null;
        for (ItemModel root : roots) {
            ItemRow row = new ItemRow();
            updateRowWithModel(row, root);
            // The continue inside the switch moves on to the next model, so roots with any other
            // name are ignored.
            switch (root.name) {
                case "inbox":
                    inbox = row;
                    name = AppManager.getString(R.string.title_notes);
                    break;
                case "items":
                    lists = row;
                    name = AppManager.getString(R.string.label_notebooks);
                    break;
                case "trash":
                    trash = row;
                    name = AppManager.getString(R.string.title_trash);
                    break;
                default:
                    continue;
            }
            row.setName(name);
            row.setContent(name);
            row.setType(1);
            row.setPath("/");
            row.setLevel(0);
            row.setOwnerId(ownerId);
            toCreate.add(row);
        }
        // If any root is missing, the full update list is fetched once and searched instead. On
        // that second, non-recursive call, missing roots become empty rows, and nothing is created
        // unless all three were found.
        if (lists == null || inbox == null || trash == null) {
            if (recursive) {
                SynchronizationModel updates = mApi.getUpdates(-1L);
                handleSyncRoots(ownerId, Arrays.asList(updates.items), false);
                return;
            }

            if (lists == null) {
                lists = new ItemRow();
            }

            if (inbox == null) {
                inbox = new ItemRow();
            }

            if (trash == null) {
                trash = new ItemRow();
            }
        } else {
            mDataProvider.create(toCreate);
        }

        // Receives the ids of the three rows as they stand after the branch above.
        AppManager.getInstance().getAccount().setRoots(
                lists.getId(), inbox.getId(), trash.getId());
    }

    /**
     * Paged full download: a last sync time of -1 asks for everything, and the same value stops
     * the shares update request in the shared overload.
     */
    private ItemsFromServerResult handleFromServerSync(int limit, int offset) {
        final long lastSyncTime = -1;
        final SynchronizationModel updates = mApi.getUpdates(lastSyncTime, limit, offset);
        return handleFromServerSync(lastSyncTime, updates);

    }

    /**
     * Incremental download of changes since the stored last sync time.
     */
    private ItemsFromServerResult handleFromServerSync() {
        final long lastSyncTime = AppManager.getInstance().getAccount().getLastSyncTime();
        final SynchronizationModel updates = mApi.getUpdates(lastSyncTime);
        return handleFromServerSync(lastSyncTime, updates);
    }

    /**
     * Turns one batch of server updates into local rows. It gathers the item ids and the profiles
     * referenced by owners and share recipients, folds in share change events, then writes
     * profiles, items, attachments and shares in that order, because each later step looks up rows
     * written by the earlier ones.
     */
    private ItemsFromServerResult handleFromServerSync(final long lastSyncTime, final SynchronizationModel updates) {
        SynchronizationSharesModel updatesShares = new SynchronizationSharesModel();
        if (lastSyncTime > 0) {
            updatesShares = mApi.getSharesUpdates(lastSyncTime);
        }

        List<ItemModel> models = new ArrayList<>(updates.items == null ? Collections.<ItemModel>emptyList() : Arrays.asList(updates.items));
        Set<String> serverIdsToDelete = new HashSet<>(updates.deleted == null ? Collections.<String>emptySet() : Arrays.asList(updates.deleted));
        Set<String> serverIdsToUpdate = new HashSet<>(models.size());
        Map<String, ProfileModel> profileModels = new HashMap<>(models.size());
        Map<String, Collection<CollaborateModel>> shares = new HashMap<>(models.size());

        for (ItemModel model : models) {
            // Parent ids are added to the lookup set so that parent rows load together with their
            // children, since the child's path is computed from the parent row.
            serverIdsToUpdate.add(String.valueOf(model.parentId));
            serverIdsToUpdate.add(String.valueOf(model.id));
            // Profiles are keyed by email, so a later model or share that names the same email
            // replaces the earlier entry.
            if (model.owner != null && !TextUtils.isEmpty(model.owner.email)) {
                profileModels.put(model.owner.email, model.owner);
            }
            final Collection<CollaborateModel> itemShares = model.getShares();
            shares.put(String.valueOf(model.id), itemShares);
            for (final CollaborateModel share : itemShares) {
                if (!TextUtils.isEmpty(share.recipientEmail)) {
                    if (share.recipient != null) {
                        profileModels.put(share.recipientEmail,
                                new ProfileModel(share.recipientId, share.recipient.firstName,
                                        share.recipient.lastName, share.recipientAvatar,
                                        share.recipientEmail));

                    } else {
                        profileModels.put(share.recipientEmail,
                                new ProfileModel(share.recipientId, "", "",
                                        share.recipientAvatar, share.recipientEmail));
                    }
                }
            }
        }

        // A change with action 2 always deletes the item locally. With action 1, an item outside
        // this batch is deleted only when its parent has no local row.
        if (updatesShares.changes != null && updatesShares.changes.length > 0) {
            for (final SynchronizationSharesModel.CollaborateChangeModel changes : updatesShares.changes) {
                if (changes.action == 2) {
                    serverIdsToDelete.add(String.valueOf(changes.itemId));
                } else if (changes.action == 1) {
                    if (!serverIdsToUpdate.contains(String.valueOf(changes.itemId))) {
                        final Map<String, ItemRow> parentRows = mDataProvider.get(ItemRow.class,
                                Collections.singletonList(String.valueOf(changes.parentId)),
                                "item_server_id");
                        if (parentRows.isEmpty()) {
                            serverIdsToDelete.add(String.valueOf(changes.itemId));
                        }
                    }
                }
            }
        }

        Collections.sort(models, Constants.Item.Comparators.BY_MODEL_LEVEL);

        // Profiles are stored first so item owners can be resolved by email. Items come before
        // attachments and shares, which both read result.itemsInDb and result.itemsLocalIds.
        ItemsFromServerResult result = handleProfilesFromServer(profileModels);
        handleItemsFromServer(result, models, serverIdsToUpdate, serverIdsToDelete);
        handleAttachmentsFromServer(result);
        handleSharesFromServer(result, shares);
        result.lastSync = updates.lastModified;
        return result;
    }

    /**
     * Reconciles collaboration rows with the shares received for each item. Existing rows are
     * matched by recipient profile; new shares create rows and unmatched old rows are deleted. A
     * share addressed to the signed-in user also copies its status, due date, comment and
     * permission onto the item row itself.
     */
    private void handleSharesFromServer(final ItemsFromServerResult result, final Map<String, Collection<CollaborateModel>> collaborations) {
        final Map<String, List<CollaborationRow>> rowsInDb = mDataProvider.getCollaborations(result.itemsLocalIds);
        final Collection<CollaborationRow> toCreate = new HashSet<>();
        final Collection<CollaborationRow> toUpdate = new HashSet<>();
        final Collection<String> idsToDelete = new HashSet<>();
        final Collection<ItemRow> itemsToUpdate = new ArrayList<>();

        for (String itemId : collaborations.keySet()) {
            ItemRow itemRow = result.itemsInDb.get(itemId);
            // Collaboration rows are grouped by the item's local id, while the incoming map is
            // keyed by server id, so the item row links the two.
            List<CollaborationRow> rows = rowsInDb.remove(String.valueOf(itemRow.getId()));
            if (rows == null) {
                rows = new ArrayList<>(0);
            }
            Collection<CollaborateModel> itemCollaborations = collaborations.get(itemId);
            for (CollaborateModel collaboration : itemCollaborations) {
                CollaborationRow foundRow = null;
                final ProfileRow profile = result.profilesInDb.get(collaboration.recipientEmail);
                for (CollaborationRow row : rows) {
                    if (profile != null && row.getRecipientId() == profile.getId()) {
                        foundRow = row;
                        break;
                    }
                }
                if (Objects.equals(collaboration.recipientEmail, mAccountProfile.getEmail())) {
                    itemRow.setCollaborateStatus(collaboration.status);
                    itemRow.setCollaborateExpiresAt(collaboration.dueDate != null ? collaboration.dueDate.getMillis() : 0);
                    itemRow.setCollaborateComment(collaboration.comment);
                    itemRow.setCollaboratePermission(collaboration.permission);
                    itemRow.setSync(0L);
                    itemsToUpdate.add(itemRow);
                }
                // For a share addressed to the signed-in user, the new row's owner is the item's
                // owner; otherwise the owner is the signed-in user. A recipient without a profile
                // row falls back to the signed-in user.
                if (foundRow == null) {
                    final ProfileRow recipient = result.profilesInDb.get(collaboration.recipientEmail);
                    foundRow = new CollaborationRow();
                    if (Objects.equals(collaboration.recipientEmail, mAccountProfile.getEmail())) {
                        foundRow.setOwnerId(itemRow.getOwnerId());
                    } else {
                        foundRow.setOwnerId(mAccountProfile.getId());
                    }
                    if (recipient == null) {
                        foundRow.setRecipientId(mAccountProfile.getId());
                    } else {
                        foundRow.setRecipientId(recipient.getId());
                    }
                    foundRow.setCollaborateStatus(collaboration.status);
                    foundRow.setItemId(result.itemsInDb.get(itemId).getId());
                    foundRow.setExpiresAt(collaboration.dueDate != null ? collaboration.dueDate.getMillis() : 0);
                    foundRow.setComment(collaboration.comment);
                    foundRow.setPermission(collaboration.permission);
                    foundRow.setCompanyName(getCompanyName(collaboration));
                    foundRow.setSync(0L);
                    toCreate.add(foundRow);
                } else {
                    // A matched row is taken out of the list, so the rows left after the loop are
                    // exactly the ones the server no longer shares, and they are deleted.
                    rows.remove(foundRow);
                    foundRow.setCollaborateStatus(collaboration.status);
                    foundRow.setComment(collaboration.comment);
                    foundRow.setExpiresAt(collaboration.dueDate != null ? collaboration.dueDate.getMillis() : 0);
                    foundRow.setPermission(collaboration.permission);
                    foundRow.setCompanyName(getCompanyName(collaboration));
                    foundRow.setSync(0L);
                    toUpdate.add(foundRow);
                }
            }
            for (CollaborationRow row : rows) {
                idsToDelete.add(String.valueOf(row.getId()));
            }
        }
        // Runs before the write so that a row the user marked for deletion in the meantime keeps a
        // non-zero sync value instead of being saved as synced.
        applyUnsyncChanges(toUpdate);
        mDataProvider.update(itemsToUpdate, "_id");
        mDataProvider.create(toCreate);
        mDataProvider.update(toUpdate, "_id");
        mDataProvider.delete(Contract.Collaborations.CONTENT_URI, idsToDelete, "_id");
    }

    /**
     * Returns the first company's name, or null when the share lists no companies.
     */
    private static String getCompanyName(final CollaborateModel model) {
        return model.companies != null && !model.companies.isEmpty() ? model.companies.get(0).name : null;
    }

    private ItemsFromServerResult handleProfilesFromServer(final Map<String, ProfileModel> profiles) {
        return new ItemsFromServerResult(handleProfiles(profiles));
    }

    /**
     * Upserts profiles by email and returns them read back from the database, so newly created
     * rows come back with their local ids. The signed-in user's own row is never changed here. For
     * example, an existing row "Ann" against a server first name "" does not count as a change,
     * because needToUpdate ignores blank server values.
     */
    private Map<String, ProfileRow> handleProfiles(final Map<String, ProfileModel> profiles) {
        final Map<String, ProfileRow> rowsInDb = mDataProvider.get(ProfileRow.class, profiles.keySet(), "profiles_email");
        final Collection<ProfileRow> toUpdate = new HashSet<>();
        final Collection<ProfileRow> toCreate = new HashSet<>();
        for (final ProfileModel model : profiles.values()) {
            ProfileRow row = rowsInDb.get(model.email);
            if (row == null) {
                row = new ProfileRow(model.id, model.firstName, model.lastName, model.avatar, model.email);
                toCreate.add(row);
                rowsInDb.put(row.getEmail(), row);
            } else if (row.getId() != ProfileListsModel.getInstance().getProfileId() && needToUpdate(row, model)) {
                row.setFirstName(model.firstName);
                row.setLastName(model.lastName);
                row.setAvatar(model.avatar);
                row.setEmail(model.email);
                if (model.id > 0) {
                    row.setServerId(model.id);
                }
                row.setSync(0L);
                toUpdate.add(row);
            }
        }

        mDataProvider.create(toCreate);
        mDataProvider.update(toUpdate, "_id");
        return mDataProvider.get(ProfileRow.class, profiles.keySet(), "profiles_email");
    }

    /**
     * Mirrors the server attachments of the downloaded items. The attachments are fetched by the
     * item and parent server ids, then created or updated locally, and local ones no longer listed
     * are removed. The attachments of each item are then ranked to mark one as main and to build
     * the item's attachment description, and reminder attachments are passed to
     * syncCalendarEvents.
     */
    private void handleAttachmentsFromServer(final ItemsFromServerResult result) {
        final List<AttachmentModel> models = mApi.getAttachmentsByItemIds(result.itemsServerIdsToUpdate);
        final Collection<String> modelsProfileServerIds = new HashSet<>(models.size());
        for (final AttachmentModel model : models) {
            modelsProfileServerIds.add(String.valueOf(model.userId));
        }
        final Map<String, AttachmentRow> rowsInDb = mDataProvider.get(AttachmentRow.class, result.itemsLocalIds, "attach_item_id", "attach_server_id");
        final Map<String, ProfileRow> profiles = mDataProvider.get(ProfileRow.class, modelsProfileServerIds, "profiles_server_id");
        List<AttachmentRow> toCreate = new ArrayList<>();
        List<AttachmentRow> toUpdate = new ArrayList<>();
        List<AttachmentRow> toSyncReminders = new ArrayList<>();
        Map<Long, List<AttachmentRow>> attachesByItems = new HashMap<>(result.itemsInDb.size());
        for (AttachmentModel model : models) {
            ItemRow item = result.itemsInDb.get(String.valueOf(model.itemId));
            long ownerId;
            // The owner comes from the profile with the attachment's user server id, then from the
            // item's owner, and is 0 when neither is known.
            if (profiles.containsKey(String.valueOf(model.userId))) {
                ownerId = profiles.get(String.valueOf(model.userId)).getId();
            } else if (item != null) {
                ownerId = item.getOwnerId();
            } else {
                ownerId = 0L;
            }
            AttachmentRow row = rowsInDb.remove(String.valueOf(model.id));
            // Attachments whose item has no local row are skipped, yet they have already been
            // removed from rowsInDb, so they are not deleted below either.
            if (item != null) {
                if (row == null) {
                    row = new AttachmentRow();
                    updateRowWithModel(row, model, item.getId(), ownerId);
                    toCreate.add(row);
                } else if (needToUpdate(row, model)) {
                    updateRowWithModel(row, model, item.getId(), ownerId);
                    toUpdate.add(row);
                }
                List<AttachmentRow> rows = attachesByItems.get(item.getServerId());
                if (rows == null) {
                    rows = new ArrayList<>();
                }
                rows.add(row);
                attachesByItems.put(item.getServerId(), rows);
                // Attachments of type 9 or 20 are collected as reminders and handed to
                // syncCalendarEvents after the write.
                if (row.getType() == 9 || row.getType() == 20) {
                    toSyncReminders.add(row);
                }
            }
        }
        final ArrayList<ItemRow> toUpdateAttachDescription = new ArrayList<>();
        final LinkedHashMap<Integer, Integer> attachTypeCount = new LinkedHashMap<>();
        // The first attachment after the priority sort becomes the main one. The LinkedHashMap
        // keeps type counts in that sorted order; for example, sorted types 3, 3, 5 give {3=2,
        // 5=1} for the description.
        for (final Map.Entry<Long, List<AttachmentRow>> entry : attachesByItems.entrySet()) {
            List<AttachmentRow> attaches = entry.getValue();
            if (!attaches.isEmpty()) {
                attachTypeCount.clear();
                Collections.sort(attaches, Constants.Attachment.Comparators.ATTACH_PRIORITY);
                for (AttachmentRow row : attaches) {
                    row.setIsMain(false);
                    attachTypeCount.put(row.getType(), attachTypeCount.containsKey(row.getType()) ? attachTypeCount.get(row.getType()) + 1 : 1);
                }
                final AttachmentRow mainAttach = attaches.iterator().next();
                mainAttach.setIsMain(true);
                final ItemRow item = result.itemsInDb.get(String.valueOf(entry.getKey()));
                item.setContentList(AttachmentHelper.getAttachesDescription(attachTypeCount));
                toUpdateAttachDescription.add(item);
            }
        }

        mDataProvider.updateItemAttachDescription(toUpdateAttachDescription);

        // Local rows with server id 0 have never been uploaded, so their key is dropped to keep
        // them from being deleted.
        rowsInDb.remove("0");

        Set<AttachmentRow> toDeleteReminders = new HashSet<>();
        // The stored files of each vanished attachment are removed before its row is deleted, and
        // reminders among them are cancelled through syncCalendarEvents.
        for (AttachmentRow toDelete : rowsInDb.values()) {
            mAttachmentManager.removeAttach(toDelete, mRemoteStorageManager);
            if (toDelete.getType() == 9 || toDelete.getType() == 20) {
                toDeleteReminders.add(toDelete);
            }
        }
        mDataProvider.create(toCreate);
        mDataProvider.update(toUpdate, "_id");
        mDataProvider.delete(Contract.Attachments.CONTENT_URI, rowsInDb.keySet(), "attach_server_id");
        syncCalendarEvents(toSyncReminders, toDeleteReminders, mDataProvider.get(ItemRow.class, result.itemsLocalIds, "_id"));
    }

    /**
     * Writes item models in two passes. The first pass creates missing rows, or refreshes existing
     * non-root rows that have no pending local edits. After a re-read, the second pass places each
     * row in the tree by computing its parent id, level and path from the parent row. Pending
     * local edits are then merged back in, deletions are applied and the result is filled in.
     */
    private ItemsFromServerResult handleItemsFromServer(ItemsFromServerResult result, List<ItemModel> models, Collection<String> serverIds, Collection<String> serverIdsToDelete) {
        Map<String, ItemRow> itemsInDb = mDataProvider.get(ItemRow.class, serverIds, "item_server_id");
        Map<Long, ItemRow> toUpdate = new HashMap<>();
        List<ItemRow> toCreate = new ArrayList<>();
        List<String> itemsLocalIds = new ArrayList<>(models.size());
        for (ItemModel model : models) {
            ItemRow row = itemsInDb.get(String.valueOf(model.id));
            // New rows start with placeholder placement (level -1, parent Long.MAX_VALUE, path
            // "UNKNOWN") until the second pass assigns real values.
            if (row == null) {
                row = new ItemRow();
                row.setLevel(-1);
                row.setParentId(Long.MAX_VALUE);
                row.setPath("UNKNOWN");

                if (model.owner != null && !TextUtils.isEmpty(model.owner.email)) {
                    // The owner is looked up by email in the profiles stored just before, which
                    // were collected from the same models.
                    final ProfileRow profile = result.profilesInDb.get(model.owner.email);
                    row.setOwnerId(profile.getId());
                } else {
                    row.setOwnerId(mAccountProfile.getId());
                }

                updateRowWithModel(row, model);
                toCreate.add(row);
            } else {
                // A row with a non-zero sync value has local edits not yet uploaded, so the server
                // copy does not overwrite it in this pass.
                if (!row.isRoot()) {
                    if (row.getSync() == 0L) {
                        updateRowWithModel(row, model);
                        toUpdate.put(row.getId(), row);
                    }
                }
            }
        }

        mDataProvider.create(toCreate);
        // The rows are read again so that rows created above carry their local ids, which the path
        // computation needs.
        itemsInDb = mDataProvider.get(ItemRow.class, serverIds, "item_server_id");

        long localTrashId = AppManager.getInstance().getAccount().getTrashId();
        final Map<String, ItemRow> trash = mDataProvider.get(ItemRow.class, Collections.singletonList(String.valueOf(localTrashId)), "_id");
        final ItemRow trashRow = trash.get(String.valueOf(localTrashId));

        for (ItemModel model : models) {
            // Models with status -1 are roots and keep their placement.
            if (model.status == -1) {
                continue;
            }
            ItemRow row = itemsInDb.get(String.valueOf(model.id));
            if (row.isRoot()) {
                continue;
            }

            // If the first pass already updated this row, that copy is reused so its field changes
            // and the new placement end up in one write.
            ItemRow toUpdateRow = toUpdate.get(row.getId());
            if (toUpdateRow == null) {
                toUpdateRow = row;
            }

            // Deleted top-level items are placed under the local trash
            if (model.status == 3 && model.lvl == 2 && trashRow != null) {
                model.parentId = trashRow.getServerId();
            }

            ItemRow parent = itemsInDb.get(String.valueOf(model.parentId));

            itemsLocalIds.add(String.valueOf(row.getId()));
            String newPath;
            long newParentId;
            int newLevel;
            long syncStatus = 0;

            // Roots and type 4 items are placed at the top with path "/", level 0 and parent 0.
            // Any other item whose parent has no local row is logged and left where it is.
            if (row.isRoot() || row.getType() == 4) {
                newPath = "/";
                newLevel = 0;
                newParentId = 0;
            } else {
                if (parent == null) {
                    Timber.e("Can't define parent, " + row.toString());
                    continue;
                }
                // Paths list ancestor local ids. For example, a parent at path "/" with local id
                // 12 and level 0 gives the child path "/12/", level 1 and parent id 12.
                newPath = parent.getPath() + parent.getId() + "/";
                newLevel = parent.getLevel() + 1;
                newParentId = parent.getId();
            }

            boolean needUpdate = !newPath.equals(row.getPath())
                    || newLevel != row.getLevel()
                    || newParentId != row.getParentId();
            if (needUpdate) {
                toUpdateRow.setParentId(newParentId);
                toUpdateRow.setLevel(newLevel);
                toUpdateRow.setPath(newPath);
                // A placement change is written as synced, with syncStatus always 0, and marked
                // for a full update.
                toUpdateRow.setSync(syncStatus);
                toUpdateRow.setFullUpdate(true);
                toUpdate.put(toUpdateRow.getId(), toUpdateRow);
            }

            // An item owned by someone else that has the same owner as its parent takes the
            // parent's collaboration status, due date, comment and permission.
            if (toUpdateRow.getOwnerId() != mAccountProfile.getId() && parent != null && parent.getOwnerId() == toUpdateRow.getOwnerId()) {
                toUpdateRow.setCollaborateStatus(parent.getCollaborateStatus());
                toUpdateRow.setCollaborateExpiresAt(parent.getCollaborateExpiresAt());
                toUpdateRow.setCollaborateComment(parent.getCollaborateComment());
                toUpdateRow.setCollaboratePermission(parent.getCollaboratePermission());
                toUpdate.put(toUpdateRow.getId(), toUpdateRow);
            }
        }

        // Local rows that are still unsynced are read fresh, and their pending changes are applied
        // over the server values so the user's edits survive this write.
        LongSparseArray<ItemRow> unsyncRows = AppManager.getInstance().getReaderFactory().reader(ItemRow.class)
                .toLocalIdMap(mDataProvider.getUnSync(Contract.Items.CONTENT_URI));
        if (unsyncRows.size() > 0) {
            for (ItemRow syncItem : toUpdate.values()) {
                applyUnsyncChanges(syncItem, unsyncRows.get(syncItem.getId()));
            }
        }

        mDataProvider.update(toUpdate.values(), "_id");
        mDataProvider.delete(Contract.Items.CONTENT_URI, serverIdsToDelete, "item_server_id");
        updateCompanies();

        // Reading the items once more gives the attachment and share steps rows that carry every
        // change just written.
        result.itemsInDb = mDataProvider.get(ItemRow.class, serverIds, "item_server_id");
        result.itemsLocalIds = itemsLocalIds;
        result.itemsServerIdsToUpdate = serverIds;
        result.itemsServerIdsToDelete = serverIdsToDelete;

        return result;
    }

    /**
     * Refreshes each company's local list id from the local type 4 items, matching them through
     * the list server id, so the link still holds after list items are created or recreated
     * locally.
     */
    private void updateCompanies() {
        final Map<String, ItemRow> companiesItems = mDataProvider.get(ItemRow.class, Collections.singletonList(String.valueOf(4)),
                "item_type", "item_server_id");
        final Map<String, CompanyRow> companies = mDataProvider.get(CompanyRow.class, companiesItems.keySet(),
                "company_list_server_id");
        for (final CompanyRow row : companies.values()) {
            final ItemRow itemRow = companiesItems.get(String.valueOf(row.getListServerId()));
            if (itemRow != null) {
                row.setListId(itemRow.getId());
            }
        }
        mDataProvider.update(companies.values(), "company_server_id");
        AppManager.getInstance().getUIDataProvider().notifyChange(Contract.Companies.CONTENT_URI);
    }

    /**
     * Runs the six upload steps in order, each inside its own handleSafe, so a failure in one does
     * not stop the rest. Items go first, so new items have server ids before shares, attachments,
     * events and comments that refer to them are sent.
     */
    private void handleToServerSync(final boolean firstSync) {
        handleSafe(firstSync, new HandleFunc() {
            @Override
            public void handle() {
                handleItemsListToServer();
            }
        });
        handleSafe(firstSync, new HandleFunc() {
            @Override
            public void handle() {
                handleSharesToServer();
            }
        });
        handleSafe(firstSync, new HandleFunc() {
            @Override
            public void handle() {
                handleAttachmentsToServer();
            }
        });
        handleSafe(firstSync, new HandleFunc() {
            @Override
            public void handle() {
                handleRtaEventsToServer();
            }
        });
        handleSafe(firstSync, new HandleFunc() {
            @Override
            public void handle() {
                handleItemCommentsToServer();
            }
        });
        handleSafe(firstSync, new HandleFunc() {
            @Override
            public void handle() {
                handleRolesToServer();
            }
        });
    }

    /**
     * Only deletions are pushed. A role without a server id is deleted locally right away; a
     * failed server call keeps the row for the next pass.
     */
    private void handleRolesToServer() {
        final List<RoleRow> rows = AppManager.getInstance().getReaderFactory()
                .reader(RoleRow.class).toList(mDataProvider.getUnSync(Contract.Roles.CONTENT_URI));
        final Collection<String> toDelete = new HashSet<>();

        for (final RoleRow row : rows) {
            if (row.syncDelete()) {
                if (row.getServerId() > 0) {
                    try {
                        mApi.deleteRole(ProfileListsModel.getInstance().getCompanyServerId(), row.getServerId());
                        toDelete.add(String.valueOf(row.getId()));
                    } catch (RetrofitError error) {
                        logRetrofitError(error);
                    }
                } else {
                    toDelete.add(String.valueOf(row.getId()));
                }
            }
        }

        mDataProvider.delete(Contract.Roles.CONTENT_URI, toDelete, "_id");
    }

    /**
     * Uploads new comments one at a time and deletes removed ones in a single batch call. Comments
     * that were never uploaded are deleted locally without any server call.
     */
    private void handleItemCommentsToServer() {
        final Cursor cursor = mDataProvider.getUnSync(Contract.ItemComments.CONTENT_URI);
        final List<ItemCommentRow> rows = AppManager.getInstance().getReaderFactory()
                .reader(ItemCommentRow.class).toList(cursor);
        final Set<Long> itemCommentIdsToDeleteFromServer = new HashSet<>();
        final Set<String> idsToDeleteFromServerAndLocal = new HashSet<>();
        final Set<String> idsToDeleteLocalOnly = new HashSet<>();
        final List<ItemCommentRow> itemCommentsToUpdate = new ArrayList<>();

        for (ItemCommentRow row : rows) {
            if (row.syncFully()) {
                try {
                    // A comment made before its item had a server id takes that id from the local
                    // item row.
                    if (row.getItemServerId() <= 0) {
                        final ItemRow itemRow = mDataProvider.get(ItemRow.class,
                                Collections.singletonList(String.valueOf(row.getItemId())),
                                "_id").get(String.valueOf(row.getItemId()));
                        row.setItemServerId(itemRow.getServerId());
                    }
                    final ItemCommentModel comment = mApi.addComment(row.getItemServerId(),
                            row.getComment(), row.getCreatedAt());

                    row.setServerId(comment.id);
                    row.setItemServerId(comment.itemId);
                    row.setUserServerId(comment.userId);
                    row.setComment(comment.comment);
                    // The server returns the creation time in seconds and rows store milliseconds;
                    // for example, 1234 becomes 1234000.
                    row.setCreatedAt(comment.createdAt * 1000L);
                    row.setSync(0L);
                    itemCommentsToUpdate.add(row);
                } catch (RetrofitError error) {
                    logRetrofitError(error);
                }
            } else if (row.syncDelete()) {
                if (row.getServerId() > 0) {
                    itemCommentIdsToDeleteFromServer.add(row.getServerId());
                    idsToDeleteFromServerAndLocal.add(String.valueOf(row.getId()));
                } else {
                    idsToDeleteLocalOnly.add(String.valueOf(row.getId()));
                }
            }
        }

        mDataProvider.update(itemCommentsToUpdate, "_id");
        mDataProvider.delete(Contract.ItemComments.CONTENT_URI, idsToDeleteLocalOnly, "_id");

        // Comments known to the server are deleted locally only after the batch delete succeeds;
        // if it fails, they stay flagged for the next pass.
        if (!itemCommentIdsToDeleteFromServer.isEmpty()) {
            try {
                final Long[] array = itemCommentIdsToDeleteFromServer.toArray(
                        new Long[itemCommentIdsToDeleteFromServer.size()]);
                mApi.deleteComments(ArrayUtils.toPrimitive(array));
                mDataProvider.delete(Contract.ItemComments.CONTENT_URI, idsToDeleteFromServerAndLocal, "_id");
            } catch (RetrofitError error) {
                logRetrofitError(error);
            }
        }
    }

    /**
     * Pushes pending share changes: removing a share uses the item's server id and the recipient's
     * email, while a new share goes to a group or to a single recipient's email. Successful rows
     * are saved as synced and deleted rows are removed locally.
     */
    private void handleSharesToServer() {
        Cursor cursor = mDataProvider.getUnSync(Contract.Collaborations.CONTENT_URI);
        List<CollaborationRow> rows = AppManager.getInstance().getReaderFactory().reader(CollaborationRow.class).toList(cursor);
        Set<String> profileIds = new HashSet<>();
        Set<String> itemIds = new HashSet<>();
        for (CollaborationRow row : rows) {
            profileIds.add(String.valueOf(row.getRecipientId()));
            itemIds.add(String.valueOf(row.getItemId()));
        }
        Map<String, ProfileRow> profiles = mDataProvider.get(ProfileRow.class, profileIds, "_id");
        Map<String, ItemRow> items = mDataProvider.get(ItemRow.class, itemIds, "_id");
        List<CollaborationRow> toUpdate = new ArrayList<>();
        Set<String> toDeleteIds = new HashSet<>();
        for (CollaborationRow row : rows) {
            try {
                ItemRow item = items.get(String.valueOf(row.getItemId()));
                ProfileRow profile = profiles.get(String.valueOf(row.getRecipientId()));
                if (row.syncDelete()) {
                    mApi.removeItemCollaboration(item.getServerId(), profile.getEmail());
                    toDeleteIds.add(String.valueOf(row.getId()));
                } else if (row.syncFully()) {
                    // A share with a group is sent only when the group row has a server id;
                    // otherwise the row is skipped and stays unsynced for a later pass.
                    if (row.getGroupId() > 0) {
                        final GroupRow groupRow = mUiDataProvider.get(row.getGroupId(),
                                GroupRow.class);
                        if (groupRow != null && groupRow.getServerId() > 0) {
                            mApi.collaborateItemWith(item.getServerId(), groupRow.getServerId(),
                                    row.getExpiresAt(), row.getPermission(), row.getComment());
                        } else {
                            continue;
                        }
                    } else {
                        mApi.collaborateItemWith(item.getServerId(), profile.getEmail(),
                                row.getExpiresAt(), row.getPermission(), row.getComment());
                    }
                    row.setSync(0L);
                    toUpdate.add(row);
                }
            } catch (RetrofitError error) {
                logRetrofitError(error);
                // A socket failure stops the loop; other failures skip only that row and leave it
                // unsynced.
                if (error.getCause() instanceof SocketException) {
                    mDataProvider.update(toUpdate, "attach_server_id");
                    break;
                }
            }
        }
        // Rows marked for deletion while the upload ran keep a non-zero sync value instead of
        // being saved as synced.
        applyUnsyncChanges(toUpdate);
        mDataProvider.update(toUpdate, "_id");
        mDataProvider.delete(Contract.Collaborations.CONTENT_URI, toDeleteIds, "_id");
    }

    /**
     * Sends locally recorded events in one batch and deletes the sent rows, then stores the
     * attachments the server returns. Event times go from milliseconds to seconds; for example,
     * 1234567 becomes 1234.
     */
    private void handleRtaEventsToServer() {
        Cursor cursor = mDataProvider.getUnSync(Contract.RtaEvents.CONTENT_URI);
        List<RtaEventRow> rows = AppManager.getInstance().getReaderFactory().reader(RtaEventRow.class).toList(cursor);
        Set<String> toDeleteIds = new HashSet<>();

        List<RtaEventModel> models = new ArrayList<>();
        for (RtaEventRow row : rows) {
            RtaEventModel model = new RtaEventModel();
            model.itemId = row.getItemServerId();
            model.userId = row.getUserServerId();
            model.checked = row.isChecked();
            model.time = row.getTime() / 1000;
            // An event whose item has no server id yet is skipped and kept locally, so it is sent
            // on a later pass.
            if (row.getItemServerId() <= 0) {
                Long serverId = mDataProvider.getItemsServerIdsByLocalIds(Collections.singletonList(row.getItemId())).get(row.getItemId());
                if (serverId == null || serverId <= 0) {
                    Timber.e("Unable to find server item id by local item id = %d", row.getItemId());
                    continue;
                } else {
                    model.itemId = serverId;
                }
            }
            models.add(model);
            toDeleteIds.add(String.valueOf(row.getId()));
        }

        if (!models.isEmpty()) {
            List<AttachmentModel> attachments = mApi.sendRtaEvents(models);
            mDataProvider.delete(Contract.RtaEvents.CONTENT_URI, toDeleteIds, "_id");
            handleRtoAttachmentsFromServer(attachments);
        } else {
            mDataProvider.delete(Contract.RtaEvents.CONTENT_URI, toDeleteIds, "_id");
        }
    }

    /**
     * Stores the attachments returned for the events. Like handleAttachmentsFromServer it creates
     * or updates rows by server id, but it deletes nothing and does not recompute main attachments
     * or descriptions.
     */
    private void handleRtoAttachmentsFromServer(Collection<AttachmentModel> models) {
        Collection<String> itemsServerIds = new HashSet<>(models.size());
        for (AttachmentModel model : models) {
            itemsServerIds.add(String.valueOf(model.itemId));
        }
        Map<String, ItemRow> itemsInDb = mDataProvider.get(ItemRow.class, itemsServerIds, "item_server_id");
        Collection<String> itemsLocalIds = new HashSet<>(itemsInDb.size());
        for (ItemRow row : itemsInDb.values()) {
            itemsLocalIds.add(String.valueOf(row.getId()));
        }
        Collection<String> profilesServerIds = new HashSet<>(models.size());
        for (AttachmentModel model : models) {
            profilesServerIds.add(String.valueOf(model.userId));
        }
        Map<String, AttachmentRow> attachmentsInDb = mDataProvider.get(AttachmentRow.class, itemsLocalIds, "attach_item_id", "attach_server_id");
        Map<String, ProfileRow> profilesInDb = mDataProvider.get(ProfileRow.class, profilesServerIds, "profiles_server_id");

        List<AttachmentRow> toCreate = new ArrayList<>();
        List<AttachmentRow> toUpdate = new ArrayList<>();

        for (AttachmentModel model : models) {
            ItemRow item = itemsInDb.get(String.valueOf(model.itemId));
            long ownerId;
            if (profilesInDb.containsKey(String.valueOf(model.userId))) {
                ownerId = profilesInDb.get(String.valueOf(model.userId)).getId();
            } else if (item != null) {
                ownerId = item.getOwnerId();
            } else {
                ownerId = 0L;
            }
            AttachmentRow row = attachmentsInDb.remove(String.valueOf(model.id));
            if (item != null) {
                if (row == null) {
                    AttachmentRow newRow = new AttachmentRow();
                    updateRowWithModel(newRow, model, item.getId(), ownerId);
                    toCreate.add(newRow);
                } else if (needToUpdate(row, model)) {
                    updateRowWithModel(row, model, item.getId(), ownerId);
                    toUpdate.add(row);
                }
            }
        }

        mDataProvider.create(toCreate);
        mDataProvider.update(toUpdate, "attach_server_id");
    }

    /**
     * Uploads pending attachment changes. Deletions are sent to the server and the stored files
     * removed; creations and edits are sent only for items that already have a server id. Reminder
     * attachments are then synced with the calendar.
     */
    private void handleAttachmentsToServer() {
        final Cursor cursor = mDataProvider.getUnSync(Contract.Attachments.CONTENT_URI);
        final List<AttachmentRow> rows = AppManager.getInstance().getReaderFactory()
                .reader(AttachmentRow.class).toList(cursor);

        final Set<String> itemsIds = new HashSet<>(rows.size());
        for (AttachmentRow row : rows) {
            itemsIds.add(String.valueOf(row.getItemId()));
        }

        final Map<String, ItemRow> items = mDataProvider.get(ItemRow.class, itemsIds, "_id");
        final List<AttachmentRow> toUpdate = new ArrayList<>();
        final Map<String, AttachmentRow> toDelete = new HashMap<>();
        final List<AttachmentRow> toSyncReminders = new ArrayList<>();
        final List<AttachmentRow> toDeleteReminders = new ArrayList<>();

        try {
            for (AttachmentRow row : rows) {
                if (row.syncDelete()) {
                    toDelete.put(String.valueOf(row.getId()), row);
                    if (row.getType() == 9 || row.getType() == 20) {
                        toDeleteReminders.add(row);
                    }
                    if (row.getServerId() > 0) {
                        mApi.deleteAttachment(row.getServerId());
                    }
                    mAttachmentManager.removeAttach(row, mRemoteStorageManager);
                } else {
                    final ItemRow item = items.get(String.valueOf(row.getItemId()));
                    if (item.getServerId() > 0) {
                        final AttachmentModel model = handleAttachToServer(row, item.getServerId());
                        if (model != null) {
                            row.setType(model.type);
                            row.setData(model.data);
                            row.setServerId(model.id);
                            row.setLongitude(model.longitude);
                            row.setLatitude(model.latitude);
                            row.setMain(model.isMain);
                            row.setSize(model.size);
                            // The row is saved as synced only when all of its files are uploaded;
                            // otherwise its sync value stays set and the upload repeats on the
                            // next pass.
                            if (row.allFilesIsUploaded()) {
                                row.setSync(0L);
                            }
                            toUpdate.add(row);
                        } else {
                            // A null model means the file upload did not finish, so the row is
                            // given sync value 1073741823 and sent again later.
                            row.setSync(1073741823L);
                            toUpdate.add(row);
                        }

                        if (row.getType() == 9 || row.getType() == 20) {
                            toSyncReminders.add(row);
                        }
                    }
                }
            }
        } catch (RetrofitError error) {
            Timber.e(error, "" + error.getResponse());
            mDataProvider.delete(Contract.Attachments.CONTENT_URI, toDelete.keySet(), "_id");
            mDataProvider.update(toUpdate, "_id");
            return;
        }

        syncCalendarEvents(toSyncReminders, toDeleteReminders, items);
        mDataProvider.delete(Contract.Attachments.CONTENT_URI, toDelete.keySet(), "_id");
        mDataProvider.update(toUpdate, "_id");
    }

    /**
     * A row with a local file and no remote URL has its files uploaded first, and null is returned
     * if any of them fails. The attachment is then created when it has no server id and updated
     * otherwise.
     */
    private AttachmentModel handleAttachToServer(AttachmentRow row, long itemServerId) throws RetrofitError {
        if (!TextUtils.isEmpty(row.getLocalUri()) && TextUtils.isEmpty(row.getUrl())) {
            boolean allFilesUploaded = mAttachmentManager.uploadAttaches(row, mRemoteStorageManager);
            if (!allFilesUploaded) {
                return null;
            }
        }
        return row.getServerId() <= 0
                ? mApi.createNewAttachment(itemServerId, row.getName(), row.getType(),
                row.getData(), row.isMain() ? 1 : 0, row.getSize(), row.getCreatedAt())
                : mApi.updateAttachment(row.getServerId(), itemServerId, row.getName(),
                row.getType(), row.getData(), row.isMain() ? 1 : 0, row.getSize(),
                row.getLatitude(), row.getLongitude());
    }

    /**
     * Uploads pending item changes. Rows marked for deletion are deleted; rows without a server id
     * are created and their new id is passed to their children; moves and share decisions are
     * sent; field changes are collected and sent in one updateMultiple call. Pending edits that
     * arrived meanwhile are merged back before the final write.
     */
    private void handleItemsListToServer() {
        Cursor cursor = mDataProvider.getUnSync(Contract.Items.CONTENT_URI);
        List<ItemRow> rows = AppManager.getInstance().getReaderFactory().reader(ItemRow.class).toList(cursor);
        // Both sorts are stable, so the final order is by level, with rows of the same level kept
        // in server id order.
        Collections.sort(rows, Constants.Item.Comparators.BY_SERVER_ID);
        Collections.sort(rows, Constants.Item.Comparators.BY_ROW_LEVEL);
        // Children are indexed by local parent id, so a parent created on the server during this
        // loop can give its new server id to them.
        Map<Long, List<ItemRow>> childrenMap = new HashMap<>();
        for (ItemRow row : rows) {
            List<ItemRow> children = childrenMap.get(row.getParentId());
            if (children == null) {
                children = new ArrayList<>(3);
            }
            children.add(row);
            childrenMap.put(row.getParentId(), children);
        }
        Map<Long, ItemRow> toUpdate = new HashMap<>();
        Set<String> toDeleteIds = new HashSet<>();
        Map<String, String> fields = new HashMap<>();
        Map<Long, ItemRow> rowsToUpdate = new HashMap<>();
        for (ItemRow row : rows) {
            try {
                // A deleted row is removed locally even when it never reached the server; the
                // delete call is made only when it has a server id.
                if (row.syncDelete()) {
                    toDeleteIds.add(String.valueOf(row.getId()));
                    if (row.getServerId() > 0) {
                        mApi.deleteItem(row.getServerId(), true);
                    }
                    continue;
                }

                // A row below level 1 that has no server parent id looks it up from its parent's
                // local id.
                if (row.getServerParentId() == 0 && row.getLevel() > 1) {
                    long serverParentId = mDataProvider.getItemsServerIdsByLocalIds(Collections.singletonList(row.getParentId())).get(row.getParentId());
                    row.setServerParentId(serverParentId);
                }

                row.syncLocalPermissionInfo();
                if (row.getServerId() <= 0) {
                    ItemModel model = createItem(row);
                    if (model != null) {
                        updateRowWithModel(row, model);
                        List<ItemRow> children = childrenMap.get(row.getId());
                        if (children != null) {
                            for (ItemRow child : children) {
                                child.setServerParentId(model.id);
                                toUpdate.put(child.getId(), child);
                            }
                        }
                        toUpdate.put(row.getId(), row);
                    }
                }

                if (row.syncParent()) {
                    mApi.moveItemTo(row.getServerId(), row.getServerParentId());
                }

                // A pending collaboration decision is sent as accept for status 1 and decline for
                // status -1; other values send nothing.
                if (row.syncCollaborateStatus()) {
                    switch (row.getCollaborateStatus()) {
                        case 1: {
                            mApi.acceptCollaboratedItem(row.getServerId());
                            break;
                        }
                        case -1: {
                            mApi.declineCollaboratedItem(row.getServerId());
                            break;
                        }
                    }
                }

                // Field changes from all rows go into one shared map and are sent together after
                // the loop. A row with nothing to send is marked synced at once.
                Map<String, String> newFieldsMap = createFieldsMap(row);
                if (!newFieldsMap.isEmpty()) {
                    fields.putAll(createFieldsMap(row));
                    rowsToUpdate.put(row.getServerId(), row);
                } else {
                    row.setStatus(0L);
                    row.setSync(0L);
                    toUpdate.put(row.getId(), row);
                }
            } catch (RetrofitError error) {
                // A row failing twice in a row is marked as synced to stop retrying it
                if (row.getStatus() != -1L) {
                    row.setStatus(-1L);
                } else {
                    row.setStatus(0L);
                    row.setSync(0L);
                }

                mDataProvider.update(toUpdate.values(), "_id");

                // A network failure stops the loop unless the response is a 404. Other failures
                // fall through, so the row is saved with its updated failure status and the loop
                // moves on.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    logRetrofitError(error);
                    final Response response = error.getResponse();
                    if (response == null || response.getStatus() != 404) {
                        break;
                    }
                }

                toUpdate.put(row.getId(), row);
            }
        }

        // For each item the server returns, the row is refreshed and its new server id is passed
        // to the children. An item listed in the errors goes through the same two-failure rule as
        // the loop above.
        if (!fields.isEmpty()) {
            ItemCollectionModel itemsCollection = mApi.updateMultiple(fields);
            if (itemsCollection != null) {
                for (ItemModel model : itemsCollection.getItems()) {
                    ItemRow row = rowsToUpdate.get(model.id);
                    updateRowWithModel(row, model);
                    List<ItemRow> children = childrenMap.get(row.getId());
                    if (children != null) {
                        for (ItemRow child : children) {
                            child.setServerParentId(model.id);
                            toUpdate.put(child.getId(), child);
                        }
                    }
                    toUpdate.put(row.getId(), row);
                }

                for (ItemCollectionModel.ErrorModel errorModel : itemsCollection.getErrors()) {
                    ItemRow errorRow = null;
                    for (ItemRow rowToUpdate : rowsToUpdate.values()) {
                        if (rowToUpdate.getServerId() == errorModel.id) {
                            errorRow = rowToUpdate;
                            break;
                        }
                    }
                    if (errorRow != null) {
                        if (errorRow.getStatus() != -1L) {
                            errorRow.setStatus(-1L);
                        } else {
                            errorRow.setStatus(0L);
                            errorRow.setSync(0L);
                        }
                        toUpdate.put(errorRow.getId(), errorRow);
                    }
                    Timber.e("SyncAdapter: updateMultiple() -> error - %s", errorModel.toString());
                }
            }
        }

        // The unsynced rows are read again after the uploads, so edits made while the network
        // calls were running are laid back over the rows about to be written.
        LongSparseArray<ItemRow> unsyncRows = AppManager.getInstance().getReaderFactory().reader(ItemRow.class)
                .toLocalIdMap(mDataProvider.getUnSync(Contract.Items.CONTENT_URI));
        if (unsyncRows.size() > 0) {
            for (ItemRow syncItem : toUpdate.values()) {
                applyUnsyncChanges(syncItem, unsyncRows.get(syncItem.getId()));
            }
        }

        mDataProvider.update(toUpdate.values(), "_id");
        mDataProvider.delete(Contract.Items.CONTENT_URI, toDeleteIds, "_id");
    }

    /**
     * Creates the item on the server, stores the returned server id on the row and, when the item
     * has a password, stores its SHA-1 hash.
     */
    private ItemModel createItem(ItemRow item) {
        ItemModel model = mApi.createItem(item.getName(),
                item.getContent(),
                item.getServerParentId(),
                item.getCreatedAt(),
                item.getType(),
                item.getSortableRank(),
                item.isDone() ? 2 : 0,
                item.getPassword(),
                item.isPrioritized() ? 1 : 0,
                item.getCreatedAt(),
                item.getArchiveAt(),
                item.getColor(),
                item.isEnhanced(),
                item.isTemplate());
        item.setServerId(model.id);
        if (!TextUtils.isEmpty(item.getPassword())) {
            item.setPasswordHash(CryptUtils.SHA1(item.getPassword()));
        }
        return model;
    }

    /**
     * Builds the field map for the batch update. A row with a server id and a sync count above 1
     * sends the full item; any other row sends only the fields whose sync flags are set. A pending
     * password is always added, and its hash is stored on the row.
     */
    private Map<String, String> createFieldsMap(ItemRow item) {
        Map<String, String> map = new HashMap<>();
        if (item.getServerId() > 0 && item.getSyncCount() > 1) {
            map.putAll(ItemFields.updateItem(map, item));
        } else {
            if (item.syncContent()) {
                map.putAll(ItemFields.updateContent(map, item));
            }
            if (item.syncDone()) {
                map.putAll(ItemFields.updateItemStatus(map, item));
            }
            if (item.syncType()) {
                map.putAll(ItemFields.updateItemType(map, item));
            }
            if (item.syncPriority()) {
                map.putAll(ItemFields.updateItemPriorityStatus(map, item));
            }
            if (item.syncRank()) {
                map.putAll(ItemFields.updateItemRank(map, item));
            }
            if (item.syncUpdated()) {
                map.putAll(ItemFields.updateItemUpdated(map, item));
            }
            if (item.syncColor()) {
                map.putAll(ItemFields.updateItemColor(map, item));
            }
            if (item.syncEnhanced()) {
                map.putAll(ItemFields.updateEnhanced(map, item));
            }
            if (item.syncUnread()) {
                map.putAll(ItemFields.updateUnread(map, item));
            }
        }

        if (item.syncPassword()) {
            map.putAll(ItemFields.updateItemPassword(map, item));
            item.setPasswordHash(CryptUtils.SHA1(item.getPassword()));
        }
        return map;
    }

    /**
     * Copies a server item model onto a local row and marks it synced and fully updated.
     * Collaboration fields are copied only when the model's share is addressed to the signed-in
     * user.
     */
    public ItemRow updateRowWithModel(ItemRow row, ItemModel model) {
        row.setFullUpdate(true);
        if (model.createdAt != null) {
            row.setCreatedAt(model.createdAt.getMillis());
        }
        row.setServerId(model.id);
        row.setServerParentId(model.parentId);
        row.setSortableRank(model.sortableRank);
        row.setName(model.name);
        row.setContent(model.content);
        // Plain items without content get an empty content list
        if (model.type == 0 && TextUtils.isEmpty(model.content) && TextUtils.isEmpty(row.getContentList())) {
            row.setContentList("");
        }
        row.setLatitude(model.latitude);
        row.setLongitude(model.longitude);
        if (model.share != null && model.share.recipientId == mAccountProfile.getServerId()) {
            row.setCollaborateStatus(model.share.status);
            row.setCollaborateExpiresAt(model.share.dueDate != null ? model.share.dueDate.getMillis() : 0);
            row.setCollaborateComment(model.share.comment);
            row.setCollaboratePermission(model.share.permission);
        }
        // Status -1 marks a root and status 2 marks done. A done item takes the server archive
        // time; any other item gets the current time.
        row.setRoot(model.status == -1);
        row.setDone(model.status == 2);
        if (row.isDone() && model.archiveAt != null) {
            row.setArchiveAt(model.archiveAt.getMillis());
        } else {
            row.setArchiveAt(DateTime.now().getMillis());
        }
        row.setPrioritized(
                model.priorityStatus == 1,
                model.prioritizedAt != null ? model.prioritizedAt.getMillis() : DateTime.now().getMillis());
        // When the server reports a password and the row holds both a password and a hash, the
        // stored password is checked through the API and the hash is kept only if the check
        // succeeds. After that the password is replaced by the server value; without a server
        // password both are cleared.
        if (!TextUtils.isEmpty(model.password)) {
            if (!TextUtils.isEmpty(row.getPassword()) && !TextUtils.isEmpty(row.getPasswordHash())) {
                ProtectResponseModel check = mApi.checkPassword(row.getServerId(), row.getPassword());
                row.setPasswordHash(check.success ? CryptUtils.SHA1(row.getPassword()) : "");
            } else {
                row.setPasswordHash("");
            }
            row.setPassword(model.password);
        } else {
            row.setPasswordHash("");
            row.setPassword("");
        }
        row.setType(model.type);
        // The server update time wins; the plain update time is used only for non-root rows.
        if (model.serverUpdatedAt != null) {
            row.setUpdatedAt(model.serverUpdatedAt.getMillis());
        } else if (model.updatedAt != null && !row.isRoot()) {
            row.setUpdatedAt(model.updatedAt.getMillis());
        }
        row.setEnhanced(model.enhanced);
        row.setTemplate(model.template);
        row.setItemStatus(model.status);
        row.setUnreadAttachments(model.unread != null ? model.unread.attachments : 0);
        row.setUnreadComments(model.unread != null ? model.unread.comments : 0);
        row.setPermission(model.permission);
        row.setLocalPermission(model.permission);
        row.setSyncLocalPermission(0);
        // The model's color is parsed from hex. If that fails, the row keeps its own color when it
        // is an available toolbar color and otherwise gets the default.
        int defaultColor = ToolbarUtils.isAvailableColor(row.getColor())
                ? row.getColor() : ItemManager.getDefaultColor();
        row.setColor(Colors.fromHexString(model.color, defaultColor));
        row.setSync(0L);
        row.setStatus(0L);
        return row;
    }

    /**
     * Lays the pending local edits of unsyncRow over a row just merged from the server, field by
     * field. A field is taken only when its sync flag is set and the values differ, and each field
     * taken sets its own bit, so the row is later uploaded with just those fields. With no pending
     * row, nothing changes.
     */
    private void applyUnsyncChanges(ItemRow syncRow, ItemRow unsyncRow) {
        if (syncRow == null || unsyncRow == null) {
            return;
        }

        int sync = 0;
        if (unsyncRow.syncPriority() && syncRow.isPrioritized() != unsyncRow.isPrioritized()) {
            syncRow.setPrioritized(unsyncRow.isPrioritized(), unsyncRow.getPrioritizedAt());
            sync |= 1;
        }
        if (unsyncRow.syncDone() && syncRow.isDone() != unsyncRow.isDone()) {
            syncRow.setDone(unsyncRow.isDone());
            syncRow.setArchiveAt(unsyncRow.getArchiveAt());
            sync |= 2;
        }
        if (unsyncRow.syncCollaborateStatus() && syncRow.getCollaborateStatus() != unsyncRow.getCollaborateStatus()) {
            syncRow.setCollaborateStatus(unsyncRow.getCollaborateStatus());
            sync |= 4;
        }
        // A password counts as changed only when the trimmed passwords differ and the stored hash
        // does not match the pending password's hash.
        if (unsyncRow.syncPassword()
                && !TextUtils.equals(Strings.trim(syncRow.getPassword()), Strings.trim(unsyncRow.getPassword()))
                && !TextUtils.equals(syncRow.getPasswordHash(), CryptUtils.SHA1(unsyncRow.getPassword()))) {
            syncRow.setPassword(unsyncRow.getPassword());
            syncRow.setPasswordHash(CryptUtils.SHA1(unsyncRow.getPassword()));
            sync |= 8;
        }
        if (unsyncRow.syncPublish() &&
                (!TextUtils.equals(syncRow.getPublishLink(), unsyncRow.getPublishLink())
                        || !TextUtils.equals(syncRow.getPublishText(), unsyncRow.getPublishText()))) {
            syncRow.setPublishLink(unsyncRow.getPublishLink());
            syncRow.setPublishText(unsyncRow.getPublishText());
            sync |= 0x10;
        }
        if (unsyncRow.syncParent() && syncRow.getParentId() != unsyncRow.getParentId()) {
            syncRow.setParentId(unsyncRow.getParentId());
            sync |= 0x20;
        }
        if (unsyncRow.syncType() && syncRow.getType() != unsyncRow.getType()) {
            syncRow.setType(unsyncRow.getType());
            sync |= 0x40;
        }
        if (unsyncRow.syncContent() && !TextUtils.equals(Strings.trimHtml(syncRow.getContent()), Strings.trimHtml(unsyncRow.getContent()))) {
            syncRow.setContent(unsyncRow.getContent());
            sync |= 0x100;
        }
        if (unsyncRow.syncRank() && syncRow.getSortableRank() != unsyncRow.getSortableRank()) {
            syncRow.setSortableRank(unsyncRow.getSortableRank());
            sync |= 0x200;
        }
        // A pending color of zero or less is ignored.
        if (unsyncRow.syncColor() && unsyncRow.getColor() > 0 && syncRow.getColor() != unsyncRow.getColor()) {
            syncRow.setColor(unsyncRow.getColor());
            sync |= 0x800;
        }
        if (unsyncRow.syncEnhanced() && syncRow.isEnhanced() != unsyncRow.isEnhanced()) {
            syncRow.setEnhanced(unsyncRow.isEnhanced());
            sync |= 0x1000;
        }
        if ((unsyncRow.getSync() & 0x2000L) > 0 && syncRow.isTemplate() != unsyncRow.isTemplate()) {
            syncRow.setTemplate(unsyncRow.isTemplate());
            sync |= 0x2000;
        }
        // Replaces the row's sync value, so a row with no differing pending field ends up fully
        // synced.
        syncRow.setSync(sync);
    }

    /**
     * For each row about to be saved, a pending local deletion gives it sync value
     * Integer.MIN_VALUE, so it is not stored as synced and the deletion is still uploaded later.
     */
    private void applyUnsyncChanges(Collection<CollaborationRow> toUpdate) {
        final LongSparseArray<CollaborationRow> unsyncRows = AppManager.getInstance().getReaderFactory().reader(CollaborationRow.class)
                .toLocalIdMap(mDataProvider.getUnSync(Contract.Collaborations.CONTENT_URI));
        for (final CollaborationRow syncItem : toUpdate) {
            final CollaborationRow unsyncRow = unsyncRows.get(syncItem.getId());
            if (unsyncRow != null && unsyncRow.syncDelete()) {
                syncItem.setSync(Integer.MIN_VALUE);
            }
        }
    }

    /**
     * Fills an attachment row from its server model and marks it synced. The name goes through
     * AttachmentHelper together with the local item id. If the download link cannot be built, the
     * error is logged and the type is reset to 0.
     */
    private AttachmentRow updateRowWithModel(AttachmentRow row, AttachmentModel model, long itemId, long profileId) {
        row.setItemId(itemId);
        row.setOwnerId(profileId);
        row.setServerId(model.id);
        row.setType(model.type);
        row.setName(AttachmentHelper.getAttachmentName(itemId, model.name));
        row.setData(model.data);
        row.setLatitude(model.latitude);
        row.setLongitude(model.longitude);
        row.setSize(model.size);
        if (model.updatedAt != null) {
            row.setUpdatedAt(model.updatedAt.getMillis());
        }
        if (model.createdAt != null) {
            row.setCreatedAt(model.createdAt.getMillis());
        }
        row.setSync(0L);
        try {
            row.setUrl(mAttachmentManager.link(row.getData(), row.getType()));
        } catch (Exception e) {
            row.setType(0);
            Timber.e(e, e.getMessage());
        }
        mAttachmentManager.setThumbsFromModel(model, row);
        return row;
    }

    /**
     * Errors and emitted values are ignored; only a completed subscription check triggers the
     * limit check, and not on a first sync.
     */
    private Observer<Void> makeSubscriptionsObserver(final boolean firstSync) {
        return new Observer<Void>() {

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Void aVoid) {
            }

            @Override
            public void onCompleted() {
                if (!firstSync) {
                    handleCheckLimits();
                }
            }
        };
    }

    /**
     * Each empty collection skips its call, so no calendar work happens when there is nothing to
     * add or remove.
     */
    private void syncCalendarEvents(final Collection<AttachmentRow> toSyncReminders, final Collection<AttachmentRow> toDeleteReminders, final Map<String, ItemRow> items) {
        if (!toSyncReminders.isEmpty()) {
            mAttachmentManager.syncReminders(getContext(), toSyncReminders, items);
        }
        if (!toDeleteReminders.isEmpty()) {
            mAttachmentManager.removeReminders(getContext(), toDeleteReminders);
        }
    }

    /**
     * Sends local notification changes, deletes every stored notification, then fetches the first
     * 20 from the server and stores them. Senders with a positive server id and no local profile
     * get a new profile row.
     */
    private void handleUserNotifications() {
        mDataProvider.handleNotificationsToServer();
        mDataProvider.delete(Contract.Notifications.CONTENT_URI);

        List<UserNotificationModel> notificationServerModels = mApi.getUserNotifications(0L, 20).getNotifications();
        List<UserNotificationRow> notificationRowsToCreate = new ArrayList<>();
        List<ProfileRow> profileRowsToCreate = new ArrayList<>();
        for (UserNotificationModel notificationServerModel : notificationServerModels) {
            notificationRowsToCreate.add(UserNotificationRow.fromServerModel(notificationServerModel));
            ProfileModel profileServerModel = notificationServerModel.getFromUser();
            if (profileServerModel != null && profileServerModel.id > 0 && mUiDataProvider.getProfileByServerId(profileServerModel.id).getId() <= 0) {
                profileRowsToCreate.add(ProfileRow.fromServerModel(profileServerModel));
            }
        }

        AppManager.getInstance().getUIDataProvider().create(notificationRowsToCreate, true);
        AppManager.getInstance().getUIDataProvider().create(profileRowsToCreate, true);

        getContext().getContentResolver().notifyChange(Contract.NotificationList.CONTENT_URI, null);
    }

    /**
     * Replaces the stored FAQ entirely with the server list; if the fetch fails, the existing rows
     * stay because the delete has not run yet.
     */
    private void handleFaq() {
        final List<FaqRow> rowsToCreate = new ArrayList<>();
        final List<FaqModel> serverModels = mApi.getFaq();
        for (final FaqModel serverModel : serverModels) {
            rowsToCreate.add(FaqRow.fromServerModel(serverModel));
        }
        mDataProvider.delete(Contract.Faq.CONTENT_URI);
        mUiDataProvider.create(rowsToCreate, true);
    }

    /**
     * Logs URL, status, reason and headers when the error has a response, and a generic message
     * otherwise.
     */
    private static void logRetrofitError(RetrofitError error) {
        Response response = error.getResponse();
        if (response != null) {
            Timber.e(error, "Url: %s, status: %s, reason: %s, headers: %s", response.getUrl(), response.getStatus(),
                    response.getReason(), response.getHeaders());
        } else {
            Timber.e(error, "Retrofit error occurred");
        }
    }

    /**
     * One unit of sync work, run by handle and handleSafe so that retries and error handling are
     * shared across steps.
     */
    private interface HandleFunc {
        void handle();
    }

    /**
     * A field counts as changed only when the server value differs and is non-empty, or for the
     * id, positive. Blank server values therefore never overwrite local ones.
     */
    private static boolean needToUpdate(ProfileRow row, ProfileModel model) {
        return !Objects.equals(row.getFirstName(), model.firstName) && !TextUtils.isEmpty(model.firstName) ||
                !Objects.equals(row.getLastName(), model.lastName) && !TextUtils.isEmpty(model.lastName) ||
                !Objects.equals(row.getAvatar(), model.avatar) && !TextUtils.isEmpty(model.avatar) ||
                row.getServerId() != model.id && model.id > 0;
    }

    /**
     * Any difference in server id, type, name, data, main flag or size counts as a change; the
     * update times are not compared.
     */
    private static boolean needToUpdate(AttachmentRow row, AttachmentModel model) {
        return row.getServerId() != model.id ||
                row.getType() != model.type ||
                !Objects.equals(row.getName(), model.name) ||
                !Objects.equals(row.getData(), model.data) ||
                row.isMain() != model.isMain ||
                row.getSize() != model.size;
    }
}
