// Replacement for ProviGen's model.TableContract (com.tjeannin.provigen, the fork with SQL views),
// written from its callers: SymezoContentProvider (getView) and UpgradeManager (isTable, getTable,
// getView). Not the published library.
package com.tjeannin.provigen.model;

import android.net.Uri;

import com.tjeannin.provigen.annotation.Column;
import com.tjeannin.provigen.annotation.ContentUri;
import com.tjeannin.provigen.annotation.ContentUriView;
import com.tjeannin.provigen.annotation.ForeignKey;
import com.tjeannin.provigen.annotation.Id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one contract interface describes: a table (annotated {@link ContentUri}) with its columns,
 * id and foreign keys, or a view (annotated {@link ContentUriView}) with its SQL.
 */
public class TableContract {

    /**
     * One annotated column of a table.
     */
    public static class ColumnInfo {
        public final String name;
        public final String type;
        public final String defaultValue;
        public final boolean isId;
        public final ForeignKey foreignKey;

        ColumnInfo(String name, String type, String defaultValue, boolean isId, ForeignKey foreignKey) {
            this.name = name;
            this.type = type;
            this.defaultValue = defaultValue;
            this.isId = isId;
            this.foreignKey = foreignKey;
        }
    }

    private final Class mContractClass;
    private final String mAuthority;
    private final String mTable;
    private final String mView;
    private final String mViewSql;
    private final List<ColumnInfo> mColumns;

    @SuppressWarnings("unchecked")
    public TableContract(Class contractClass) {
        mContractClass = contractClass;
        ContentUri contentUri = (ContentUri) contractClass.getAnnotation(ContentUri.class);
        ContentUriView contentUriView = (ContentUriView) contractClass.getAnnotation(ContentUriView.class);
        if (contentUri != null) {
            mAuthority = contentUri.authority();
            mTable = contentUri.tableName();
            mView = null;
            mViewSql = null;
        } else if (contentUriView != null) {
            mAuthority = contentUriView.authority();
            mTable = null;
            mView = contentUriView.viewName();
            mViewSql = contentUriView.sql();
        } else {
            throw new IllegalArgumentException(contractClass.getName()
                    + " has neither @ContentUri nor @ContentUriView");
        }
        Map<String, ColumnInfo> columns = new LinkedHashMap<>();
        collectColumns(contractClass, columns);
        mColumns = Collections.unmodifiableList(new ArrayList<>(columns.values()));
    }

    /**
     * Inherited interfaces first (so the base columns such as _id come first), then the fields the
     * interface declares. A column name seen twice is kept once, the first declaration winning.
     */
    private static void collectColumns(Class clazz, Map<String, ColumnInfo> columns) {
        for (Class parent : clazz.getInterfaces()) {
            collectColumns(parent, columns);
        }
        for (Field field : clazz.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || !Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                continue;
            }
            String name;
            try {
                field.setAccessible(true);
                name = (String) field.get(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (name != null && !columns.containsKey(name)) {
                columns.put(name, new ColumnInfo(name, column.value(), column.defaultValue(),
                        field.getAnnotation(Id.class) != null, field.getAnnotation(ForeignKey.class)));
            }
        }
    }

    public Class getContractClass() {
        return mContractClass;
    }

    public boolean isTable() {
        return mTable != null;
    }

    public String getAuthority() {
        return mAuthority;
    }

    /**
     * The table name, or null for a view.
     */
    public String getTable() {
        return mTable;
    }

    /**
     * The view name, or null for a table.
     */
    public String getView() {
        return mView;
    }

    public String getViewSql() {
        return mViewSql;
    }

    /**
     * The table or view name, the path segment of the content URI.
     */
    public String getName() {
        return isTable() ? mTable : mView;
    }

    public Uri getContentUri() {
        return new Uri.Builder().scheme("content").authority(mAuthority).path(getName()).build();
    }

    public List<ColumnInfo> getColumns() {
        return mColumns;
    }

    /**
     * The column annotated {@link Id}; rowid when the contract declares none.
     */
    public String getIdField() {
        for (ColumnInfo column : mColumns) {
            if (column.isId) {
                return column.name;
            }
        }
        return "rowid";
    }
}
