package com.symezo.android.db.utils;

import android.content.ContentValues;

import com.symezo.android.db.rows.base.Row;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes {@link Row} to {@link ContentValues}
 */
public interface ContentValuesWriter<T extends Row> {

    /**
     * Creates {@link Map} from {@link Row} objects into {@link ContentValues}.
     * It's using provided key column to getting values for map.
     *
     * @param rows     all rows with same class (T)
     * @param keyField column name to getting key
     * @return instance of {@link Map}
     */
    Map<String, ContentValues> toMap(Collection<T> rows, String keyField);

    /**
     * Creates {@link List} from {@link Row} objects into {@link ContentValues}.
     *
     * @param rows all rows with same class (T)
     * @return instance of {@link List}
     */
    List<ContentValues> toList(Collection<T> rows);

    /**
     * Creates {@link ContentValues} from single {@link Row} object.
     *
     * @param row object with class (T)
     * @return instance of {@link ContentValues}
     */
    ContentValues one(T row);
}
