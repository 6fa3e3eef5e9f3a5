/*
 * Keeps a process-wide cache of the signed-in user's profile, company, roles and per-list item
 * counts for the UI. init loads each one and registers content observers on the profiles,
 * companies, roles and items URIs. Their callbacks run on the async handler, re-query, and replace
 * the cached fields. The profile, company and count observers also send local broadcasts so
 * screens can refresh. Order matters: the counts read the profile id and the company list id, so
 * the profile and the company are loaded first. The getters only read the cached fields.
 */
package com.symezo.android.ui.models;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.symezo.android.App;
import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.db.Contract;
import com.symezo.android.db.dataproviders.UIDataProvider;
import com.symezo.android.db.rows.CompanyRow;
import com.symezo.android.db.rows.ProfileRow;
import com.symezo.android.db.rows.RoleRow;
import com.symezo.android.managers.PreferenceManager;
import com.symezo.android.utils.Strings;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ProfileListsModel {
    public static final String TAG = ProfileListsModel.class.getSimpleName();

    /**
     * Volatile, so a thread that sees a non-null reference through the unsynchronized first check
     * in getInstance also sees a fully constructed instance.
     */
    private static volatile ProfileListsModel sInstance;

    /**
     * Counts shown next to each list entry. They are rewritten together by queryCount and stay
     * zero until it succeeds for an authenticated account.
     */
    private int mListsCount;
    private int mPrioritiesCount;
    private int mInboxCount;
    private int mInboxNewCount;
    private int mTrashCount;
    private int mRadarCount;
    private int mRecentCount;
    private int mGdlCount;
    private int mGdlNewCount;
    private int mCompanyCount;
    private int mTemplatesCount;

    /**
     * Roles keyed by the string form of their server id, so getRole must convert its long argument
     * with String.valueOf to find a match.
     */
    private Map<String, RoleRow> mRolesMap;

    private ProfileRow mProfile;
    private CompanyRow mCompany;

    protected ProfileListsModel() {
        // Starts with an empty profile and an empty role map so the getters have something to read
        // before init runs or if the profile query returns null.
        mProfile = new ProfileRow();
        mRolesMap = new HashMap<>();
        mDataProvider = AppManager.getInstance().getUIDataProvider();
    }

    public static ProfileListsModel getInstance() {
        // Double-checked locking: the second null check inside the lock stops two threads that
        // both passed the first check from each creating an instance.
        if (sInstance == null) {
            synchronized (ProfileListsModel.class) {
                if (sInstance == null) {
                    sInstance = new ProfileListsModel();
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads profile, company, roles and counts and registers observers that keep them up to date.
     */
    public void init() {
        // Runs first because queryCount uses mProfile.getId() for the new-item counts. A null
        // result keeps the empty profile set in the constructor.
        ProfileRow profile = initProfile();

        if (profile != null) {
            mProfile = profile;
        }
        // Loaded before initCount because the company count reads mCompany, falling back to 0 when
        // there is no company.
        mCompany = initCompany();
        mRolesMap = initRoles();
        initCount();
    }

    private void initCount() {
        // Registered with notifyForDescendants false, so only changes reported on the items URI
        // itself trigger a recount, not changes on URIs below it.
        ContentObserver mCountObserver = new ContentObserver(AppManager.getInstance().getAsyncHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                queryCount();
            }
        };
        AppManager.getContext().getContentResolver().registerContentObserver(Contract.Items.CONTENT_URI, false, mCountObserver);
        // Counts once right away, since the observer only fires on later changes.
        queryCount();
    }

    private UIDataProvider mDataProvider;

    /**
     * Does nothing unless the account is authenticated, so the counts keep their last values after
     * sign-out.
     */
    public void queryCount() {
        SymezoAccount account = AppManager.getInstance().getAccount();
        if (account.isAuthenticated()) {
            PreferenceManager mPrefsMgr = AppManager.getPreferenceManager();
            Calendar today = GregorianCalendar.getInstance();
            long time = today.getTimeInMillis() - 24 * 60 * 60 * 1000; // -1 day
            today.setTimeInMillis(time);
            try {
                // The counts are assigned one after another. If a query throws, the counts before
                // it are already updated and the rest keep their old values, yet the broadcast
                // below is still sent.
                mListsCount = mDataProvider.getCount(account.getListsId(), mPrefsMgr.isListsShowDone());
                mInboxCount = mDataProvider.getInboxCount(account.getInboxId(), mPrefsMgr.isInboxShowDone());
                mTrashCount = mDataProvider.getCount(account.getTrashId(), mPrefsMgr.isTrashShowDone());
                mPrioritiesCount = mDataProvider.getPrioritiesCount(mPrefsMgr.isPrioritizedShowDone(), account.getTrashId());
                mRadarCount = mDataProvider.getRadarCount(account.getInboxId());
                mRecentCount = 0;
                mInboxNewCount = mDataProvider.getInboxNewCount(account.getInboxId(), mPrefsMgr.isInboxShowDone(), mProfile.getId());
                mGdlCount = mDataProvider.getGdlCount(account.getTrashId());
                mGdlNewCount = mDataProvider.getGdlNewCount(account.getTrashId(), mProfile.getId());
                mTemplatesCount = mDataProvider.getTemplatesCount(account.getTrashId());
                // Without a company the count is 0 rather than a query.
                mCompanyCount = mCompany != null ? mDataProvider.getCompanyCount(mCompany.getListId()) : 0;
            } catch (IllegalArgumentException|IllegalStateException e) {
                Timber.w(e, e.getMessage());
            }

            // Tells listeners that the counts changed. It is sent after every authenticated
            // recount, whether or not a query failed.
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(
                    new Intent("com.symezo.android.Actions.PROFILE_LISTS_CHANGED_INTENT"));
        }
    }

    private CompanyRow initCompany() {
        ContentObserver companiesObserver = new ContentObserver(AppManager.getInstance().getAsyncHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    // On failure the previous company stays cached, but the change broadcast is
                    // still sent.
                    mCompany = queryCompany();
                } catch (IllegalArgumentException |IllegalStateException e) {
                    Timber.w(e, e.getMessage());
                }
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(
                        new Intent("com.symezo.android.Actions.PROFILE_COMPANY_CHANGED_INTENT"));
            }
        };
        // Uses notifyForDescendants true, so changes to URIs below the companies URI also trigger
        // a reload.
        AppManager.getContext().getContentResolver().registerContentObserver(Contract.Companies.CONTENT_URI, true, companiesObserver);
        return queryCompany();
    }

    private Map<String, RoleRow> initRoles() {
        ContentObserver mRolesObserver = new ContentObserver(AppManager.getInstance().getAsyncHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    // Role changes replace the whole map and send no broadcast, so readers see the
                    // new roles only on their next getRole or getRolesCount call.
                    mRolesMap = queryRoles();
                } catch (IllegalArgumentException |IllegalStateException e) {
                    Timber.w(e, e.getMessage());
                }
            }
        };
        AppManager.getContext().getContentResolver().registerContentObserver(Contract.Roles.CONTENT_URI, true, mRolesObserver);
        return queryRoles();
    }

    private ProfileRow initProfile() {
        ContentObserver mProfilesObserver = new ContentObserver(AppManager.getInstance().getAsyncHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    // Profile changes send the same broadcast as count changes, so a single
                    // listener refreshes the name and avatar along with the counts.
                    mProfile = queryProfile();
                } catch (IllegalArgumentException|IllegalStateException e) {
                    Timber.w(e, e.getMessage());
                }
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(
                        new Intent("com.symezo.android.Actions.PROFILE_LISTS_CHANGED_INTENT"));
            }
        };
        AppManager.getContext().getContentResolver().registerContentObserver(Contract.Profiles.CONTENT_URI, true, mProfilesObserver);
        return queryProfile();
    }

    private ProfileRow queryProfile() {
        ProfileRow profile;
        // Signed-out users get an empty profile. Otherwise the local row is looked up by the
        // account's server user id and may be null.
        if (AppManager.getInstance().getAccount().isAuthenticated()) {
            profile = mDataProvider.getProfileByServerId(AppManager.getInstance().getAccount().getUserId());
        } else {
            profile = new ProfileRow();
        }
        return profile;
    }

    private CompanyRow queryCompany() {
        CompanyRow company = mDataProvider.getCompany();
        // Only a company with a positive list id has its list row rewritten. This happens on every
        // query, including each company change.
        if (company != null && company.getListId() > 0) {
            // The company list is always shown as a root item
            ContentValues values = new ContentValues();
            values.put("item_parent_id", 0);
            values.put("item_root", true);
            mDataProvider.updateItemById(company.getListId(), values);

        }
        return company;
    }

    private Map<String, RoleRow> queryRoles() {
        // Turns the role rows into a map keyed by their role_server_id column.
        return AppManager.getInstance().getReaderFactory().reader(RoleRow.class)
                .toMap(mDataProvider.getRoles(), "role_server_id");
    }

    public String getProfileEmail() {
        return mProfile.getEmail();
    }

    public String getProfileName() {
        // Null or empty parts become "", so a first name "Ann" with no last name gives "Ann "
        // before it is passed to Strings.trim.
        String firstName = TextUtils.isEmpty(mProfile.getFirstName()) ? "" : mProfile.getFirstName();
        String lastName = TextUtils.isEmpty(mProfile.getLastName()) ? "" : mProfile.getLastName();
        return Strings.trim(firstName.concat(" ").concat(lastName));
    }

    public String getName() {
        return Strings.trim(mProfile.getFirstName());
    }

    public String getLastName() {
        return Strings.trim(mProfile.getLastName());
    }

    public String getProfileAvatar() {
        return mProfile.getAvatar();
    }

    public long getProfileId() {
        return mProfile.getId();
    }

    public long getProfileServerId() {
        return mProfile.getServerId();
    }

    public int getListsCount() {
        return mListsCount;
    }

    public int getInboxCount() {
        return mInboxCount;
    }

    public int getTrashCount() {
        return mTrashCount;
    }

    public int getPrioritiesCount() {
        return mPrioritiesCount;
    }

    public int getInboxNewCount() {
        return mInboxNewCount;
    }

    public int getRadarCount() {
        return mRadarCount;
    }

    public int getRecentCount() {
        return mRecentCount;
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

    public CompanyRow getCompany() {
        return mCompany;
    }

    public long getCompanyItemId() {
        // Each company getter returns -1, or null for the name, when no company is loaded.
        return mCompany != null ? mCompany.getListId() : -1;
    }

    public long getCompanyItemServerId() {
        return mCompany != null ? mCompany.getListServerId() : -1;
    }

    public long getCompanyId() {
        return mCompany != null ? mCompany.getId() : -1;
    }

    public long getCompanyServerId() {
        return mCompany != null ? mCompany.getServerId() : -1;
    }

    public String getCompanyName() {
        return mCompany != null ? mCompany.getName() : null;
    }

    public boolean hasCompany() {
        return mCompany != null;
    }

    public int getNewCount() {
        // The combined badge total: new items in the group list plus new items in the inbox.
        return mGdlNewCount + mInboxNewCount;
    }

    public ProfileRow getProfile() {
        return mProfile;
    }

    public int getRolesCount() {
        return mRolesMap.size();
    }

    public RoleRow getRole(long roleServerId) {
        return mRolesMap.get(String.valueOf(roleServerId));
    }

}
