/*
 * Coordinates app upgrades: detecting data left by the older app generation, recording the app
 * version, bringing the database schema in line with the table contracts, and running a one-shot
 * post-upgrade step from an activity. init decides the path. When the old package preferences
 * still hold "current_user_id", it stores a V1UpgradeProcessor. Otherwise, for a signed-in
 * account, it raises the stored app version. A later onPostUpgrade call runs the stored processor
 * once and drops it. That processor shows the first-sync screen, then on the io thread rebuilds
 * the account from the old database, requests a sync and wipes the old data. Whether that work
 * succeeds or fails, it finally restarts the app through StartProxyActivity.
 */
package com.symezo.android.managers;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.service.ForegroundSyncService;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.activities.FirstSyncActivity;
import com.symezo.android.ui.activities.StartProxyActivity;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.Strings;
import com.tjeannin.provigen.ProviGenOpenHelper;
import com.tjeannin.provigen.helper.TableBuilder;
import com.tjeannin.provigen.helper.TableUpdater;
import com.tjeannin.provigen.model.TableContract;

import java.io.File;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class UpgradeManager {

    private interface UpgradeProcessor {
        void onPostUpgrade(Activity baseActivity);

    }

    //region Initialization

    public static UpgradeManager getInstance() {
        // The single instance is created lazily; the lock is taken only while the instance is
        // still null, and the check is repeated inside it so only one thread creates it.
        if (sInstance == null) {
            synchronized (UpgradeManager.class) {
                if (sInstance == null) {
                    sInstance = new UpgradeManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context appContext) {
        if (isUpgradeFromV1(appContext)) {
            onUpgradeFromV1(appContext);
        } else {
            SymezoAccount account = AppManager.getInstance().getAccount();
            if (account.isAuthenticated()) {
                PreferenceManager prefs = AppManager.getPreferenceManager();
                int oldVersion = prefs.getAppVersion();
                // The stored version is only raised, never lowered: if it is already at or above
                // this value, nothing is written.
                int newVersion = 215032;
                if (oldVersion < newVersion) {
                    prefs.setAppVersion(newVersion);
                }
            }
        }
    }

    public void onDbUpgrade(ProviGenOpenHelper openHelper, SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the version goes up. Existing tables get any columns their contract adds,
        // missing tables are created, and contracts that are not tables are treated as views and
        // rebuilt from scratch.
        if (newVersion > oldVersion) {
            for (Class contract : openHelper.getContractClasses()) {
                TableContract tableContract = new TableContract(contract);
                if (tableContract.isTable()) {
                    Cursor exists = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableContract.getTable()});
                    // A row in sqlite_master means the table already exists, so data is kept and
                    // only missing columns are added.
                    if (exists != null && exists.getCount() > 0) {
                        TableUpdater.addMissingColumns(db, tableContract);
                    } else {
                        TableBuilder builder = new TableBuilder(tableContract);
                        builder.createTable(db);
                    }

                    if (exists != null && !exists.isClosed()) {
                        exists.close();
                    }
                } else {
                    // Views hold no data, so dropping and recreating them picks up any change in
                    // their definition.
                    db.execSQL("DROP VIEW IF EXISTS " + tableContract.getView());
                    TableBuilder builder = new TableBuilder(tableContract);
                    builder.createTable(db);
                }
            }
        }
    }

    public void onPostUpgrade(final BaseActivity baseActivity) {
        // The processor is cleared after its run, so later activities calling this method do not
        // repeat the upgrade.
        if (mUpgradeProcessor != null) {
            mUpgradeProcessor.onPostUpgrade(baseActivity);
            //delete processor from memory
            mUpgradeProcessor = null;
        }
    }

    //endregion

    //region Private interface

    private static Action1<Throwable> makeOnErrorHandler(final WeakReference<BaseActivity> activityRef) {
        return new Action1<Throwable>() {
            @Override
            public void call(final Throwable e) {
                // Errors are logged and their message is shown as a toast.
                Timber.e(e, e.getMessage());
                AppManager.toast(e.getMessage());
            }
        };
    }

    //endregion


    // region Upgrade from v1

    private boolean isUpgradeFromV1(Context context) {
        // The old generation kept its data in preferences named after the package. clearOldData
        // wipes these preferences, so this check is false on the next start after a migration.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        return prefs.contains("current_user_id");
    }

    private void onUpgradeFromV1(Context context) {
        mUpgradeProcessor = new V1UpgradeProcessor(context);
    }

    private UpgradeProcessor mUpgradeProcessor;

    private static class V1UpgradeProcessor implements UpgradeProcessor {

        private Context mContext;
        private SharedPreferences mPrefs;
        private long mUserId;
        private String mToken;
        private long inboxId;
        private long itemsId;
        private long trashId;

        public V1UpgradeProcessor(Context context) {
            mContext = context;
            mPrefs = mContext
                    .getSharedPreferences(mContext.getPackageName(), Context.MODE_MULTI_PROCESS);
        }

        @Override
        public void onPostUpgrade(final Activity baseActivity) {
            // Upgrade from V1
            // Show view for download startup data
            final BaseActivity activityBase = (BaseActivity) baseActivity;
            Intent intent = new Intent(mContext, FirstSyncActivity.class);
            intent.putExtra("REQUEST_SYNC_EXTRA", false);
            intent.putExtra("SYNC_TEXT_EXTRA", AppManager.getString(R.string.first_sync_msg));
            baseActivity.startActivity(intent);

            final WeakReference<BaseActivity> activityRef = new WeakReference<>(activityBase);

            Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    try {
                        ForegroundSyncService.startService(mContext, AppManager.getString(R.string.first_sync_msg));
                        // -1 is the value when the key is absent, and validate rejects it, so
                        // missing data takes the wipe-only path.
                        mUserId = mPrefs.getLong("current_user_id", -1);

                        // With no usable user id there is nothing to migrate, so the old data is
                        // only removed.
                        if (!validate(mUserId)) {
                            clearOldData(mContext, mPrefs);
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        } else {
                            SQLiteDatabase db = initDb();
                            try {
                                makeAccount(db);
                            } finally {
                                db.close();
                                clearOldData(mContext, mPrefs);
                            }
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .finallyDo(new Action0() {
                        @Override
                        public void call() {
                            // Runs after success and after error alike: it stops the sync service
                            // and starts StartProxyActivity with NEW_TASK and CLEAR_TASK, which
                            // clears the current task so the app restarts from its entry point.
                            ForegroundSyncService.stopService(mContext);
                            Intent startProxy = new Intent(mContext, StartProxyActivity.class);
                            startProxy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startProxy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(startProxy);
                        }
                    })
                    .doOnError(makeOnErrorHandler(activityRef))
                    .subscribe(MyObservers.empty());
        }

        private void clearOldData(Context context, SharedPreferences prefs) throws Exception {
            // Removes the old database, the contents of the internal cache and files directories,
            // and the external cache when one is mounted.
            context.deleteDatabase("sprinkles.db");
            deleteContents(context.getCacheDir());
            deleteContents(context.getFilesDir());
            File externalCache = context.getExternalCacheDir();
            if (externalCache != null) {
                deleteContents(externalCache);
            }
            // commit writes the cleared preferences synchronously, so isUpgradeFromV1 sees them
            // empty right after the migration.
            prefs.edit().clear().commit();
        }

        /**
         * Deletes depth-first, so each directory is already empty when its delete runs. The
         * directory passed in is kept. listFiles returns null for plain files, which ends the
         * recursion.
         */
        private static void deleteContents(File dir) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteContents(child);
                    child.delete();
                }
            }
        }

        private boolean validate(long userId) {
            // Only positive ids count as valid user ids.
            return userId > 0;
        }

        private SQLiteDatabase initDb() throws Exception {
            // Flag 0 opens the existing file read-write without creating it, so a missing file
            // throws here and the error reaches the subscriber's onError.
            return SQLiteDatabase.openDatabase(mContext.getDatabasePath("sprinkles.db").getPath(),
                    null, 0);
        }

        private void makeAccount(SQLiteDatabase db) throws Exception {
            String userSql = "SELECT * FROM users WHERE user_id = " + mUserId;

            Cursor cursor = db.rawQuery(userSql, null);
            try {
            // Only the first matching row is read.
            cursor.moveToFirst();

            mToken = cursor.getString(cursor.getColumnIndex("user_token"));
            mUserId = cursor.getLong(cursor.getColumnIndex("user_id"));
            String email = cursor.getString(cursor.getColumnIndex("email"));
            String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
            String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
            int accountType = cursor.getInt(cursor.getColumnIndex("account_type"));
            long accountExpired = cursor.getLong(cursor.getColumnIndex("account_expired"));
            long spaceTotal = cursor.getLong(cursor.getColumnIndex("space_total")); //MB
            long spaceUsed = cursor.getLong(cursor.getColumnIndex("space_used")); //MB
            inboxId = cursor.getLong(cursor.getColumnIndex("inbox_id"));
            itemsId = cursor.getLong(cursor.getColumnIndex("items_id"));
            trashId = cursor.getLong(cursor.getColumnIndex("trash_id"));

            cursor.close();

            SymezoAccount account = AppManager.getInstance().getAccount();
            Intent intent = new Intent();
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.symezo");
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, mToken);
            intent.putExtra("com.symezo.android.USER_AUTH_TOKEN_EXTRA", mToken);
            intent.putExtra("com.symezo.android.USER_EMAIL_EXTRA", email);
            intent.putExtra("com.symezo.android.USER_NAME_EXTRA",
                    Strings.trim(firstName) + " " + Strings.trim(lastName));
            intent.putExtra("com.symezo.android.USER_ACCOUNT_TYPE", String.valueOf(accountType));
            intent.putExtra("com.symezo.android.USER_EXPIRED_PREMIUM", String.valueOf(accountExpired));
            intent.putExtra("com.symezo.android.USER_ID_EXTRA", String.valueOf(mUserId));
            // The old database stores space in megabytes, and the account expects bytes. Because
            // the fields are long, the products do not overflow: a total of 2048 MB with 512 used
            // gives a total of 2,147,483,648 bytes and 1,610,612,736 bytes free.
            intent.putExtra("com.symezo.android.USER_TOTAL_SPACE", String.valueOf(spaceTotal * 1024 * 1024));
            intent.putExtra("com.symezo.android.USER_FREE_SPACE", String.valueOf((spaceTotal - spaceUsed) * 1024 * 1024));
            account.makeAccount(intent);
            // Blocks this io thread until the sync request emits its first value or completes, so
            // the old data is wiped only after the sync request has returned.
            RequestSyncManager.getInstance().requestSync(0L).toBlocking().firstOrDefault(true);
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

//endregion

    //region Fields

    private static UpgradeManager sInstance;

//endregion
}
