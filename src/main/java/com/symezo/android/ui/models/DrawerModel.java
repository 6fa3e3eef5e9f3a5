/*
 * Holds the data shown in a drawer: profile details, storage use, per-section counts and the
 * selected company row. It tells registered observers when a group of these values changes. Each
 * setter replaces one whole group and then calls notifyChange with its own message code, from 1 to
 * 4, so an observer can tell which group was refreshed without comparing fields. Observer
 * bookkeeping is handed to an ObservableModelImpl built with this instance. The getters only read
 * fields and have no side effects.
 */
package com.symezo.android.ui.models;

import com.symezo.android.db.rows.CompanyRow;
import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;

public class DrawerModel implements ObservableModel {
    private int mUnreadNotificationsCount;
    private String mEmail;
    private String mName;
    private String mAvatar;
    private long mUsedSpace;
    private long mTotalSpace;
    private int mNotesCount;
    private int mTotalNotesCount;
    private boolean mPremium;
    private int mListsCount;
    private int mInboxCount;
    private int mInboxNewCount;
    private int mTrashCount;
    private int mPrioritiesCount;
    private int mRadarCount;
    private int mRecentCount;
    private int mGdlCount;
    private int mGdlNewCount;
    private int mTemplatesCount;
    private int mCompanyCount;
    private CompanyRow mCompanyRow;

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    /**
     * Negative stored values are reported as zero, so a stored used space of -5 reads as 0.
     * Positive values pass through unchanged.
     */
    public long getUsedSpace() {
        return Math.max(mUsedSpace, 0);
    }

    public long getTotalSpace() {
        return mTotalSpace;
    }

    /**
     * Clamped the same way as getUsedSpace, so a stored count of -1 is returned as 0.
     * getTotalNotesCount returns its field without clamping.
     */
    public int getNotesCount() {
        return Math.max(mNotesCount, 0);
    }

    public int getTotalNotesCount() {
        return mTotalNotesCount;
    }

    public int getListsCount() {
        return mListsCount;
    }

    public int getInboxCount() {
        return mInboxCount;
    }

    public int getInboxNewCount() {
        return mInboxNewCount;
    }

    public int getTrashCount() {
        return mTrashCount;
    }

    public int getPrioritiesCount() {
        return mPrioritiesCount;
    }

    public int getRadarCount() {
        return mRadarCount;
    }

    public int getGdlCount() {
        return mGdlCount;
    }

    public int getGdlNewCount() {
        return mGdlNewCount;
    }

    public int getTemplatesCount() {
        return mTemplatesCount;
    }

    public int getCompanyCount() {
        return mCompanyCount;
    }

    public CompanyRow getCompanyRow() {
        return mCompanyRow;
    }

    public int getUnreadNotificationsCount() {
        return mUnreadNotificationsCount;
    }

    public boolean isPremium() {
        return mPremium;
    }

    /**
     * All eight profile fields are assigned before the single notifyChange(1) call, so observers
     * are told once, after the whole group is in place.
     */
    public void setProfileData(String email, String name, String avatar, long totalSpace, long usedSpace, int notesCount, int totalNotesCount, boolean premium) {
        mEmail = email;
        mName = name;
        mAvatar = avatar;
        mTotalSpace = totalSpace;
        mUsedSpace = usedSpace;
        mNotesCount = notesCount;
        mTotalNotesCount = totalNotesCount;
        mPremium = premium;
        notifyChange(1);
    }

    /**
     * Assigns all eleven counters in parameter order and then sends message 2, which gives
     * observers one notification per batch rather than one per counter.
     */
    public void setCountData(int listsCount, int inboxCount, int inboxNewCount, int trashCount,
                             int prioritiesCount, int radarCount, int recentCount, int gdlCount,
                             int gdlNewCount, int templatesCount, int companyCount) {
        mListsCount = listsCount;
        mInboxCount = inboxCount;
        mInboxNewCount = inboxNewCount;
        mTrashCount = trashCount;
        mPrioritiesCount = prioritiesCount;
        mRadarCount = radarCount;
        mRecentCount = recentCount;
        mGdlCount = gdlCount;
        mGdlNewCount = gdlNewCount;
        mTemplatesCount = templatesCount;
        mCompanyCount = companyCount;
        notifyChange(2);
    }

    /**
     * Stores the row as given and sends message 3. Nothing here checks the row for null.
     */
    public void setCompanyData(CompanyRow companyRow) {
        mCompanyRow = companyRow;
        notifyChange(3);
    }

    /**
     * Sends message 4 after every assignment, even when the count has not changed.
     */
    public void setUnreadNotificationsCount(int count) {
        mUnreadNotificationsCount = count;
        notifyChange(4);
    }

    /*
     * Observable pattern
     */

    private ObservableModelImpl mObservableDelegate = new ObservableModelImpl(this);

    /**
     * The observable methods below only forward to the delegate, so registration and notification
     * behave as ObservableModelImpl defines them.
     */
    @Override
    public void registerObserver(ModelObserver observer) {
        mObservableDelegate.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(ModelObserver observer) {
        mObservableDelegate.unregisterObserver(observer);
    }

    @Override
    public void unregisterAll() {
        mObservableDelegate.unregisterAll();
    }

    @Override
    public void notifyChange(int message, Object payload) {
        mObservableDelegate.notifyChange(message, payload);
    }

    @Override
    public void notifyChange(int message) {
        mObservableDelegate.notifyChange(message);
    }
}
