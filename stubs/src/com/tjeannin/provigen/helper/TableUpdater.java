// Replacement for ProviGen's helper.TableUpdater (com.tjeannin.provigen, the fork with SQL views),
// written from its callers: UpgradeManager.onDbUpgrade and ProviGenOpenHelper. Not the published
// library.
package com.tjeannin.provigen.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tjeannin.provigen.model.TableContract;

import java.util.HashSet;
import java.util.Set;

/**
 * Brings an existing table up to its contract by adding the columns it lacks. Columns are never
 * removed or changed.
 */
public class TableUpdater {

    public static void addMissingColumns(SQLiteDatabase database, TableContract contract) {
        Set<String> existing = new HashSet<>();
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + contract.getTable() + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        for (TableContract.ColumnInfo column : contract.getColumns()) {
            // SQLite cannot add a PRIMARY KEY column; the id exists since the table was created.
            if (column.isId || existing.contains(column.name.toLowerCase())) {
                continue;
            }
            StringBuilder sql = new StringBuilder("ALTER TABLE ").append(contract.getTable())
                    .append(" ADD COLUMN ").append(TableBuilder.columnDefinition(column));
            if (column.foreignKey != null) {
                // The table-level FOREIGN KEY clause of CREATE TABLE becomes a column constraint.
                sql.append(" REFERENCES ").append(column.foreignKey.table()).append("(")
                        .append(column.foreignKey.column()).append(") ")
                        .append(column.foreignKey.onAction()).append(" ").append(column.foreignKey.action());
            }
            database.execSQL(sql.toString());
        }
    }
}
