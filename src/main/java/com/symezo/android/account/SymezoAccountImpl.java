/*
 * Keeps the signed-in account's profile, quota and limit-check values as string user data on the
 * first system account of type "com.symezo", and keeps root ids and sync status in a
 * PreferenceManager keyed by user id. Most accessors first confirm that such an account exists and
 * throw IllegalStateException if not, then read or write one user-data key, parsing numbers on
 * read. The note and attachment checks turn counts and space into levels 1 to 4, or -1 and 100 for
 * an active premium account, and store the last level so a notification appears only when the
 * level rises. Every sync request goes through one private method that refreshes the stored note
 * count and then posts a delayed task on the app's async handler. A map keyed by server item id
 * lets a newer request for the same item cancel the pending one. makeAccount creates the account
 * and turns on automatic and daily periodic sync, and signOut removes it and erases that profile's
 * database and preferences.
 */
package com.symezo.android.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.db.DBOpenHelperProvider;
import com.symezo.android.managers.NotifyManager;
import com.symezo.android.managers.PreferenceManager;
import com.symezo.android.ui.models.ProfileListsModel;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Stores current account data in the system AccountManager.
 */
public class SymezoAccountImpl implements SymezoAccount {

    /**
     * Every read and write of account data goes through this manager, so instances built from
     * different contexts still see the same stored values.
     */
    private final AccountManager mAccountManager;

    /**
     * Set lazily by getInstance; the constructor is public as well, and each instance has its own
     * pending-sync map.
     */
    private static SymezoAccountImpl mInstance;

    public SymezoAccountImpl(Context context) {
        mAccountManager = AccountManager.get(context);
    }

    /**
     * Double-checked creation: the unsynchronized read skips the lock once the instance exists,
     * and the second read inside the lock stops two threads from each creating one. Only the first
     * caller's context is used.
     */
    public static SymezoAccountImpl getInstance(Context context) {
        SymezoAccountImpl localInstance = mInstance;
        if (localInstance == null) {
            synchronized (SymezoAccountImpl.class) {
                localInstance = mInstance;
                if (localInstance == null) {
                    mInstance = localInstance = new SymezoAccountImpl(context);
                }
            }
        }
        return localInstance;
    }

    public Account getCurrentAccount() {
        // Returns the first account of the type, or null when there is none; isAuthenticated is
        // just this null test.
        Account[] defaultAccounts = mAccountManager.getAccountsByType("com.symezo");
        return (defaultAccounts != null && defaultAccounts.length > 0) ?
                defaultAccounts[0]
                : null;
    }

    @Override
    public void setEmail(String userEmail) {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        mAccountManager.setUserData(getCurrentAccount(), "com.symezo.android.USER_EMAIL_EXTRA", userEmail);
    }

    @Override
    public void setRoots(long listsId, long inboxId, long trashId) {
        // The ids go into preferences for the current user id, so getUserId must succeed first.
        // The broadcast is sent only after all three ids are stored.
        PreferenceManager preferenceManager = PreferenceManager.getInstance(getUserId());
        preferenceManager.setListsId(listsId);
        preferenceManager.setInboxId(inboxId);
        preferenceManager.setTrashId(trashId);
        AppManager.getContext().sendBroadcast(new Intent("com.symezo.android.Actions.SYNC_SET_ROOTS"));
    }

    @Override
    public void setAccountType(int accountType, long expirationPremium) {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        // Both values are stored as decimal strings; isPremium treats any type above 0 as premium,
        // and getExpirationDate parses the second value back with Long.parseLong.
        mAccountManager.setUserData(
                getCurrentAccount(),
                "com.symezo.android.USER_ACCOUNT_TYPE",
                String.valueOf(accountType));
        mAccountManager.setUserData(
                getCurrentAccount(), "com.symezo.android.USER_EXPIRED_PREMIUM",
                String.valueOf(expirationPremium));
    }

    @Override
    public void setFreeSpace(long freeSpace) {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        // getFreeSpace parses this with Long.parseLong, so reading it before it has been set
        // throws NumberFormatException.
        mAccountManager.setUserData(
                getCurrentAccount(),
                "com.symezo.android.USER_FREE_SPACE",
                String.valueOf(freeSpace)
        );
    }

    @Override
    public void setTotalSpace(long totalSpace) {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        mAccountManager.setUserData(
                getCurrentAccount(),
                "com.symezo.android.USER_TOTAL_SPACE",
                String.valueOf(totalSpace)
        );
    }

    @Override
    public boolean isAuthenticated() {
        return getCurrentAccount() != null;
    }

    @Override
    public Pair<Boolean, String> checkAddOneNoteLimit() {
        // The previous level has to be read before checkNoteLimits runs, because the new level
        // overwrites it at the end of this method.
        int lastCheckResult = getLastCheckNotesLimits();
        String notifyText = null;
        int currentCheckResult = checkNoteLimits();
        boolean result = true;
        switch (currentCheckResult) {
            // Only level 4 can block a new note: with total 100 and count 100 the result is false
            // and the text is "100%"; with count 99 the result stays true and no text is set.
            case 4:
                result = getTotalNotesCount() > getNotesCount();
                if (!result) {
                    notifyText = AppManager.getString(R.string.limit_string, "100%");
                }
                break;
            case 3:
                // Levels 3 and 2 only notify on a rise: last 2 and current 3 gives "75%", last 3
                // and current 3 gives nothing. Levels 1 and -1 never set text.
                if (lastCheckResult < currentCheckResult) {
                    notifyText = AppManager.getString(R.string.limit_string, "75%");
                }
                break;
            case 2:
                if (lastCheckResult < currentCheckResult) {
                    notifyText = AppManager.getString(R.string.limit_string, "50%");
                }
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(notifyText)) {
            NotifyManager.showFreeLimitText("", notifyText, currentCheckResult);
        }
        // The level is stored even when it did not change. A drop, for example from 3 to 2 after
        // notes are deleted, lowers the stored level so that a later rise notifies again.
        setLastCheckNotesLimits(currentCheckResult);
        return new Pair<>(result, notifyText);
    }

    @Override
    public int checkNoteLimits() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        boolean isPremium = isPremium();
        long expired = getExpirationDate();
        // Limits apply to a free account and to a premium account whose expiration time has
        // passed. isPremium and getExpirationDate throw NumberFormatException if their values were
        // never stored.
        if (!isPremium ||
                (isPremium && expired < System.currentTimeMillis())) {
            // Float division: 60 of 100 notes gives 60.0 and level 2, 75 gives level 3, and 100 or
            // more gives level 4. A stored total of 0 yields Infinity or NaN, and both fall
            // through to level 4.
            float usedNotesPer = 100.0f * getNotesCount() / getTotalNotesCount();
            if (usedNotesPer < 50) {
                return 1;
            } else if (usedNotesPer < 75) {
                return 2;
            } else if (usedNotesPer < 100) {
                return 3;
            } else {
                return 4;
            }
        }
        return -1;
    }

    @Override
    public float getUsedNotesPercent() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        boolean isPremium = isPremium();
        long expired = getExpirationDate();
        if (!isPremium ||
                (isPremium && expired < System.currentTimeMillis())) {
            // Uses the same ratio as checkNoteLimits, for example 30 of 100 notes gives 30.0.
            return 100.0f * getNotesCount() / getTotalNotesCount();
        }
        return 0.0f;
    }

    @Override
    public void setLastCheckNotesLimits(int resultCheck) {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        mAccountManager.setUserData(
                getCurrentAccount(),
                "com.symezo.android.USER_NOTES_CHECK",
                String.valueOf(resultCheck)
        );
    }

    @Override
    public int getLastCheckNotesLimits() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        String limited = mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_NOTES_CHECK");
        int res;
        try {
            // A missing (null) or non-numeric value goes to the catch, which returns 1 but stores
            // the real current level. So with nothing stored and a current level of 3, this call
            // returns 1 and the next call returns 3.
            res = Integer.parseInt(limited);
        } catch (Exception e) {
            res = 1;
            setLastCheckNotesLimits(checkNoteLimits());
        }
        return res;
    }


    @Override
    public int checkAttachLimits() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        boolean isPremium = isPremium();
        long expired = getExpirationDate();
        if (!isPremium ||
                (isPremium && expired < System.currentTimeMillis())) {
            // Used share equals 100 minus the free share: total 1000 and free 200 gives 80.0,
            // which is level 3. Level 4 starts at 99.5 rather than 100.
            float usedNotesPer = 100.0f - 100.0f * getFreeSpace() / getTotalSpace();
            if (usedNotesPer < 50) {
                return 1;
            } else if (usedNotesPer < 75) {
                return 2;
            } else if (usedNotesPer < 99.5f) {
                return 3;
            } else {
                return 4;
            }
        } else {
            // For an active premium account only a near-full quota, above 99.95 percent, is
            // reported as 100. Anything lower falls through to -1.
            float usedNotesPer = 100.0f - 100.0f * getFreeSpace() / getTotalSpace();
            if (usedNotesPer > 99.95F) {
                return 100;
            }
        }
        return -1;
    }

    @Override
    public void setLastCheckAttachLimits(int resultCheck) {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        mAccountManager.setUserData(
                getCurrentAccount(),
                "com.symezo.android.USER_ATTACH_CHECK",
                String.valueOf(resultCheck)
        );
    }

    @Override
    public int getLastCheckAttachLimits() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        String limited = mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_ATTACH_CHECK");

        int res;
        try {
            // Same recovery as for the note level: return 1 and store the freshly computed
            // attachment level.
            res = Integer.parseInt(limited);
        } catch (Exception e) {
            res = 1;
            setLastCheckAttachLimits(checkAttachLimits());
        }
        return res;
    }

    @Override
    public void setTotalNotesCount(int totalNotesCount) {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        mAccountManager.setUserData(
                getCurrentAccount(),
                "com.symezo.android.USER_TOTAL_NOTES_COUNT",
                String.valueOf(totalNotesCount)
        );
    }

    @Override
    public int getNotesCount() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        String notesCount = mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_NOTES_COUNT");
        int notesNumber;
        try {
            // The cached count is used when present. If it is missing or unparsable, notes are
            // counted for the current profile through the sync data provider and that count is
            // cached.
            notesNumber = Integer.parseInt(notesCount);
        } catch (Exception e) {
            notesNumber = AppManager.getInstance().getSyncDataProvider().getNotesCount(ProfileListsModel.getInstance().getProfileId());
            setNotesCount(notesNumber);
        }
        return notesNumber;
    }

    @Override
    public void setNotesCount(int notesCount) {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        mAccountManager.setUserData(
                getCurrentAccount(),
                "com.symezo.android.USER_NOTES_COUNT",
                String.valueOf(notesCount)
        );
    }

    @Override
    public int getTotalNotesCount() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        String notesCount = mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_TOTAL_NOTES_COUNT");
        int totalNotesNumber;
        try {
            totalNotesNumber = Integer.parseInt(notesCount);
        } catch (Exception e) {
            // When no total has been stored, a limit of 100 notes is assumed.
            totalNotesNumber = 100;
        }
        return totalNotesNumber;
    }

    @Override
    public long getUserId() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        // Returns -1 when the id is missing or unparsable; a parse error is logged.
        long id = -1;
        String idString = mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_ID_EXTRA");
        if (!TextUtils.isEmpty(idString)) {
            try {
                id = Long.parseLong(idString);
            } catch (NumberFormatException e) {
                Timber.e(e, e.getMessage());
            }
        }
        return id;
    }

    @Override
    public String getAuthToken() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        // This reads a user-data key, not the token that makeAccount saves with setAuthToken.
        return mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_AUTH_TOKEN_EXTRA");
    }

    @Override
    public String getEmail() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        return mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_EMAIL_EXTRA");
    }

    @Override
    public long getInboxId() {
        return PreferenceManager.getInstance(getUserId()).getInboxId();
    }

    @Override
    public long getListsId() {
        return PreferenceManager.getInstance(getUserId()).getListsId();
    }

    @Override
    public long getTrashId() {
        return PreferenceManager.getInstance(getUserId()).getTrashId();
    }

    @Override
    public boolean isPremium() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        // Integer.parseInt throws NumberFormatException when the account type was never stored.
        return Integer.parseInt(mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_ACCOUNT_TYPE")) > 0;
    }

    @Override
    public boolean isExpired() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        // Compares the expiration time with the clock without checking whether the account is
        // premium.
        return getExpirationDate() < System.currentTimeMillis();
    }

    @Override
    public long getExpirationDate() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        return Long.parseLong(mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_EXPIRED_PREMIUM"));
    }

    @Override
    public long getTotalSpace() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        return Long.parseLong(
                mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_TOTAL_SPACE")
        );
    }

    @Override
    public long getUsedSpace() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        // Derived from the two stored space values, so it throws if either one is unset.
        return getTotalSpace() - getFreeSpace();
    }

    @Override
    public long getFreeSpace() {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        return Long.parseLong(
                mAccountManager.getUserData(getCurrentAccount(), "com.symezo.android.USER_FREE_SPACE")
        );
    }

    @Override
    public boolean requestSync(boolean isLongDelay) {
        // true maps to a 3000 ms delay and false to an immediate post.
        return requestSync(isLongDelay ? 3000L : 0L);
    }

    @Override
    public boolean requestSync(boolean isLongDelay, boolean onlyLocalChanges) {
        return requestSync(isLongDelay ? 3000L : 0L, onlyLocalChanges);
    }

    @Override
    public boolean requestSync(long delay) {
        // The id -1 means no particular item. All such requests share one map slot, so they
        // replace each other.
        return requestSync(delay, -1L);
    }

    @Override
    public boolean requestSync(long delay, long serverItemId) {
        return requestSync(delay, serverItemId, null);
    }

    @Override
    public boolean requestSync(long delay, boolean onlyLocalChanges) {
        final Bundle bundle = new Bundle();
        // The flag is copied into the sync extras by createSyncTask.
        bundle.putBoolean("com.symezo.android.SYNC_ONLY_CHANGES", onlyLocalChanges);
        return requestSync(delay, -1L, bundle);
    }

    /**
     * Schedules a sync for the item, replacing a pending request for the same item.
     */
    private boolean requestSync(long requestDelay, final long serverItemId, final Bundle additionalOptions) {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        // The stored note count is refreshed before every sync request, so limit checks that
        // follow see the local count.
        setNotesCount(AppManager.getInstance().getSyncDataProvider().getNotesCount(ProfileListsModel.getInstance().getProfileId()));

        // Holding the map's lock makes removing the old task, recording the new one and posting it
        // a single step for callers on this instance.
        synchronized (REQUEST_SYNC_MESSAGES) {
            final Handler handler = AppManager.getInstance().getAsyncHandler();
            // Cancels a pending task for the same item. Two calls for item 42 within 3000 ms
            // therefore produce a single sync. Entries stay in the map after their task runs, and
            // removing an already-run task does nothing.
            Runnable task = REQUEST_SYNC_MESSAGES.remove(serverItemId);
            if (task != null) {
                handler.removeCallbacks(task);
            }
            task = createSyncTask(serverItemId, additionalOptions);
            REQUEST_SYNC_MESSAGES.put(serverItemId, task);
            handler.postDelayed(task, requestDelay);
            // Returns true whenever scheduling is reached; the unauthenticated case throws instead
            // of returning false.
            return true;
        }
    }

    @Override
    public long getLastSyncTime() {
        return PreferenceManager.getInstance(getUserId()).getLastSyncTime();
    }

    @Override
    public void setLastSyncTime(long lastSync) {
        PreferenceManager.getInstance(getUserId()).setLastSyncTime(lastSync);
    }

    @Override
    public boolean isLastSyncWithErrors() {
        return PreferenceManager.getInstance(getUserId()).isLastSyncWithErrors();
    }

    @Override
    public void setLastSyncErrors(int errorCount) {
        PreferenceManager.getInstance(getUserId()).setLastSyncErrors(errorCount);
    }

    @Override
    public void makeAccount(Intent i) {
        // The intent must carry extras, since i.getExtras() is iterated directly.
        String accountName = i.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        Account account = new Account(
                accountName,
                i.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));

        Bundle extraInfo = new Bundle();
        // Every extra is copied as user data through getStringExtra, which yields null for values
        // that are not Strings.
        for (String key : i.getExtras().keySet()) {
            extraInfo.putString(key, i.getStringExtra(key));
        }
        // The account is added with no password. The token is stored separately under the
        // "symezo" token type.
        mAccountManager.addAccountExplicitly(account, null, extraInfo);
        mAccountManager.setAuthToken(
                account,
                "symezo",
                i.getStringExtra(AccountManager.KEY_AUTHTOKEN));
        //enable sync
        ContentResolver.setSyncAutomatically(account, "com.symezo.android", true);
        // Removing and then re-adding the periodic sync with the same empty extras sets its
        // interval to 86400 seconds, one day, in place of any earlier period.
        ContentResolver.removePeriodicSync(account, "com.symezo.android", new Bundle());
        ContentResolver.addPeriodicSync(account, "com.symezo.android", new Bundle(), 86400L);
    }

    @Override
    public void signOut(final AccountManagerCallback cb, final Activity a) {
        if (!isAuthenticated()) {
            throw new IllegalStateException("You must authenticate before or use BaseActivity.onCreateWithAccount");
        }
        // The id is captured now because the callback runs after the account is gone, when
        // getUserId would throw.
        final long accountId = getUserId();
        mAccountManager.removeAccount(
                getAndroidAccount(),
                new AccountManagerCallback<Boolean>() {
                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        if (cb != null) {
                            // The caller's callback runs first, and then the local database and
                            // preferences for the captured id are erased.
                            cb.run(future);
                        }
                        //erase profile database from device
                        DBOpenHelperProvider.getInstance().eraseDb(App.getContext(), accountId);
                        //clear profile preferences
                        PreferenceManager.getInstance(accountId).getEditor().clear().commit();
                    }
                },
                null);
        // The broadcast goes out right away, without waiting for the removal callback.
        App.getContext().sendBroadcast(new Intent("com.symezo.android.Actions.SIGN_OUT"));
    }

    @Override
    public Account getAndroidAccount() {
        return getCurrentAccount();
    }

    @Override
    public boolean updateNotifications() {
        final Bundle bundle = new Bundle();
        // Uses the shared -1 slot, so it replaces a pending general sync request, and a general
        // request replaces it.
        bundle.putBoolean("com.symezo.android.SYNC_NOTIFICATIONS_ONLY", true);
        return requestSync(3000L, -1L, bundle);
    }

    private Runnable createSyncTask(final long serverItemId, final Bundle additionalOptions) {
        return new Runnable() {
            @Override
            public void run() {
                Timber.d("SymezoAccountImpl.requestSync");
                final Bundle bundle;
                if (additionalOptions != null) {
                    // The options are copied, so the flags added below never change the bundle the
                    // caller passed in.
                    bundle = new Bundle(additionalOptions);
                } else {
                    bundle = new Bundle();
                }
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                bundle.putBoolean("com.symezo.android.SYNC_FROM_APP", true);
                // The item id always goes into the extras and is -1 when no item was given.
                bundle.putLong("com.symezo.android.SYNC_ITEM_ID", serverItemId);
                ContentResolver.requestSync(SymezoAccountImpl.this.getAndroidAccount(), "com.symezo.android", bundle);
            }
        };
    }

    /**
     * Maps a server item id to its pending sync task; every access is synchronized on this map.
     */
    private final Map<Long, Runnable> REQUEST_SYNC_MESSAGES = new HashMap<>();
}
