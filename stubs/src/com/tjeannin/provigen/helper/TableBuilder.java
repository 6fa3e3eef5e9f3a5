// Replacement for ProviGen's helper.TableBuilder (com.tjeannin.provigen, the fork with SQL views),
// written from its callers: UpgradeManager.onDbUpgrade and ProviGenOpenHelper. Not the published
// library.
package com.tjeannin.provigen.helper;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tjeannin.provigen.model.TableContract;

/**
 * Creates the table of a table contract (columns, primary key, defaults and foreign keys) or the
 * view of a view contract.
 */
public class TableBuilder {

    private final TableContract mContract;

    public TableBuilder(TableContract contract) {
        mContract = contract;
    }

    public String createTableSql() {
        if (!mContract.isTable()) {
            return "CREATE VIEW " + mContract.getView() + " AS " + mContract.getViewSql();
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(mContract.getTable()).append(" (");
        StringBuilder foreignKeys = new StringBuilder();
        boolean first = true;
        for (TableContract.ColumnInfo column : mContract.getColumns()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(columnDefinition(column));
            if (column.foreignKey != null) {
                foreignKeys.append(", FOREIGN KEY(").append(column.name).append(") REFERENCES ")
                        .append(column.foreignKey.table()).append("(").append(column.foreignKey.column())
                        .append(") ").append(column.foreignKey.onAction()).append(" ")
                        .append(column.foreignKey.action());
            }
        }
        return sql.append(foreignKeys).append(")").toString();
    }

    static String columnDefinition(TableContract.ColumnInfo column) {
        StringBuilder definition = new StringBuilder(column.name).append(" ").append(column.type);
        if (column.isId) {
            definition.append(" PRIMARY KEY AUTOINCREMENT");
        }
        if (!TextUtils.isEmpty(column.defaultValue)) {
            definition.append(" DEFAULT ").append(column.defaultValue);
        }
        return definition.toString();
    }

    public void createTable(SQLiteDatabase database) {
        database.execSQL(createTableSql());
    }
}
