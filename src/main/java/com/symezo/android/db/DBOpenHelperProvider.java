/*
 * Supplies one SQLite open helper per account id, created on first request and cached in a map for
 * the life of the process, with 0 standing for no signed-in user. The helpers are ProviGen helpers
 * built from the content provider's contract classes, and each writable open ensures an index on
 * the attachments table. eraseDb drops and closes an account's cached helper and then deletes its
 * database file.
 */
package com.symezo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symezo.android.AppManager;
import com.tjeannin.provigen.ProviGenOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DBOpenHelperProvider {

    private final Map<Long, SQLiteOpenHelper> mOpenHelpers = new HashMap<>();
    private static DBOpenHelperProvider sInstance;
    private final Object LOCK = new Object();

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static DBOpenHelperProvider getInstance() {
        if (sInstance == null) {
            synchronized (DBOpenHelperProvider.class) {
                if (sInstance == null) sInstance = new DBOpenHelperProvider();
            }
        }
        return sInstance;
    }

    // One database per account; 0 is used when nobody is signed in
    public SQLiteOpenHelper openHelper(Context c) {
        long id = 0;

        if (AppManager.getInstance().getAccount().isAuthenticated()) {
            id = AppManager.getInstance().getAccount().getUserId();
        }

        // The containsKey check, the insert and the get all run under LOCK, which eraseDb also
        // takes, so a helper cannot be removed between the check and the return.
        synchronized (LOCK) {
            if (!mOpenHelpers.containsKey(id)) {
                synchronized (mOpenHelpers) {
                    // The file name embeds the id, e.g. user 42 opens "symezo_42.db". Raising
                    // 215032 makes ProviGen run its upgrade path on the next open.
                    SQLiteOpenHelper dbHelper = new ProviGenOpenHelper(c, String.format("symezo_%s.db", String.valueOf(id)), null, 215032, SymezoContentProvider.CONTRACT_CLASSES) {
                        @Override
                        public void onOpen(SQLiteDatabase db) {
                            super.onOpen(db);
                            // Skipped on read-only databases, where a write statement would fail;
                            // IF NOT EXISTS makes it a no-op on every open after the first.
                            if (!db.isReadOnly()) {
                                db.execSQL("CREATE INDEX IF NOT EXISTS 'attach_is_main' ON attachments(attach_is_main)");
                            }
                        }
                    };
                    mOpenHelpers.put(id, dbHelper);
                }
            }
            return mOpenHelpers.get(id);
        }
    }

    public void eraseDb(Context c, long userId) {
        synchronized (LOCK) {
            // The helper is closed before deleteDatabase so its connection to the file is
            // released. A later openHelper call for the same id builds a fresh helper and an empty
            // database.
            SQLiteOpenHelper helper = mOpenHelpers.remove(userId);
            if (helper != null) helper.close();
            c.deleteDatabase(String.format("symezo_%s.db", String.valueOf(userId)));
        }
    }
}
