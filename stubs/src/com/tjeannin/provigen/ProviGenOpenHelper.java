// Replacement for ProviGen's ProviGenOpenHelper (com.tjeannin.provigen, the fork with SQL views),
// written from its callers: DBOpenHelperProvider (constructor, onOpen) and UpgradeManager
// (getContractClasses). Not the published library.
package com.tjeannin.provigen;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tjeannin.provigen.helper.TableBuilder;
import com.tjeannin.provigen.helper.TableUpdater;
import com.tjeannin.provigen.model.TableContract;

/**
 * Builds the schema from the contract classes: every table first, then every view. On an upgrade
 * (a higher version) tables that exist gain their missing columns, absent tables are created, and
 * views are dropped and created again, since SQLite cannot alter a view.
 */
public class ProviGenOpenHelper extends SQLiteOpenHelper {

    private final Class[] mContractClasses;

    public ProviGenOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                              int version, Class[] contractClasses) {
        super(context, databaseName, factory, version);
        mContractClasses = contractClasses;
    }

    public Class[] getContractClasses() {
        return mContractClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        for (Class contract : mContractClasses) {
            TableContract tableContract = new TableContract(contract);
            if (tableContract.isTable()) {
                new TableBuilder(tableContract).createTable(database);
            }
        }
        for (Class contract : mContractClasses) {
            TableContract tableContract = new TableContract(contract);
            if (!tableContract.isTable()) {
                new TableBuilder(tableContract).createTable(database);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (newVersion <= oldVersion) {
            return;
        }
        for (Class contract : mContractClasses) {
            TableContract tableContract = new TableContract(contract);
            if (tableContract.isTable()) {
                if (tableExists(database, tableContract.getTable())) {
                    TableUpdater.addMissingColumns(database, tableContract);
                } else {
                    new TableBuilder(tableContract).createTable(database);
                }
            }
        }
        for (Class contract : mContractClasses) {
            TableContract tableContract = new TableContract(contract);
            if (!tableContract.isTable()) {
                database.execSQL("DROP VIEW IF EXISTS " + tableContract.getView());
                new TableBuilder(tableContract).createTable(database);
            }
        }
    }

    private static boolean tableExists(SQLiteDatabase database, String table) {
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{table});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
