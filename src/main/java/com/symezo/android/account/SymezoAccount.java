package com.symezo.android.account;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

/**
 * Account state for the signed-in user. In the shown implementation most members throw
 * IllegalStateException when no account is present, so callers should check isAuthenticated first.
 */
public interface SymezoAccount {
    /**
     * A long delay posts the sync after 3000 ms in the shown implementation. Otherwise it is
     * posted with no delay.
     */
    boolean requestSync(boolean isLongDelay);

    boolean requestSync(boolean isLongDelay, boolean onlyLocalChanges);

    boolean requestSync(long longDelay);

    /**
     * The delay is in milliseconds. A new request for the same serverItemId replaces one that is
     * still pending.
     */
    boolean requestSync(long delay, long serverItemId);

    /**
     * When onlyLocalChanges is true, the sync is asked to handle local changes only.
     */
    boolean requestSync(long delay, boolean onlyLocalChanges);

    boolean isAuthenticated();

    boolean updateNotifications();

    long getUserId();

    String getAuthToken();

    boolean isPremium();

    /**
     * expirationPremium is compared with System.currentTimeMillis, so it is epoch milliseconds.
     */
    void setAccountType(int accountType, long expirationPremium);

    void setFreeSpace(long freeSpace);

    void setTotalSpace(long totalSpace);

    /**
     * Root ids are stored per user id, so an account must already exist.
     */
    void setRoots(long listsId, long inboxId, long trashId);

    /**
     * @return percent of used notes, 0 for an active premium account
     */
    float getUsedNotesPercent();

    /**
     * @return current notes limit level, -1 for an active premium account
     */
    int checkNoteLimits();

    /**
     * @param resultCheck - {@link #checkNoteLimits()}
     */
    void setLastCheckNotesLimits(int resultCheck);

    /**
     * @return last result of {@link #checkNoteLimits()} for correct banners and notifications show
     */
    int getLastCheckNotesLimits();

    /**
     * @return current attachments space limit level
     */
    int checkAttachLimits();

    /**
     * @param resultCheck - {@link #checkAttachLimits()}
     */
    void setLastCheckAttachLimits(int resultCheck);

    /**
     * @return last result of {@link #checkAttachLimits()} for correct banners and notifications show
     */
    int getLastCheckAttachLimits();

    /**
     * Save total notes number
     */
    void setTotalNotesCount(int totalNotesCount);

    /**
     * @return notes number realy was created
     */
    int getNotesCount();

    /**
     * Save notes number created
     */
    void setNotesCount(int notesCount);

    /**
     * @return total number of notes available
     */
    int getTotalNotesCount();

    long getInboxId();

    long getListsId();

    long getTrashId();

    String getEmail();

    void setEmail(String userEmail);

    /**
     * True once the expiration time is in the past, whatever the account type.
     */
    boolean isExpired();

    long getExpirationDate();

    long getTotalSpace();

    long getUsedSpace();

    long getFreeSpace();

    /**
     * Update datetime from last successful sync.
     */
    void setLastSyncTime(long timeInMillis);

    long getLastSyncTime();

    /**
     * Return true, if last sync provided with errors.
     */
    boolean isLastSyncWithErrors();

    /**
     * update error counts from sync
     */
    void setLastSyncErrors(int errorCount);

    /**
     * Create account in system with data from intent.
     */
    void makeAccount(Intent i);

    void signOut(AccountManagerCallback<Bundle> callback, Activity activity);

    Account getAndroidAccount();

    /**
     * Checks whether one more note can be added and shows a notification when a limit level is reached.
     *
     * @return whether a note can be added and the notification text, if any
     */
    Pair<Boolean, String> checkAddOneNoteLimit();
}
