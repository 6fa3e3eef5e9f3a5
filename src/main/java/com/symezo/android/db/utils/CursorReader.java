package com.symezo.android.db.utils;

import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.symezo.android.db.rows.base.Row;

import java.util.List;
import java.util.Map;

/**
 * Interface for reading {@link Cursor}'s attributes into {@link Row} object/collection/map.
 */
public interface CursorReader<T extends Row> {

    /**
     * Creates {@link Map} from {@link Cursor}.
     * It's using provided key column to getting values for map.
     *
     * @param cursor   {@link Cursor} which should be added into Map.
     * @param keyField column name to getting key.
     * @return instance of {@link Map} and closes provided {@link Cursor}.
     */
    Map<String, T> toMap(Cursor cursor, String keyField);

    /**
     * Creates {@link LongSparseArray} from {@link Cursor}.
     * It's using localId as a key of a map.
     *
     * @param cursor {@link Cursor} which should be added into Map.
     * @return instance of {@link LongSparseArray} and closes provided {@link Cursor}.
     */
    LongSparseArray<T> toLocalIdMap(Cursor cursor);

    /**
     * Creates {@link List} from {@link Cursor}.
     *
     * @param cursor {@link Cursor} which should be added into List.
     * @return instance of {@link List} and closes provided {@link Cursor}.
     */
    List<T> toList(Cursor cursor);

    /**
     * First Row object in Cursor or null, if there no Rows in cursor.
     *
     * @param cursor {@link Cursor} to getting Row.
     * @return single Row object or null and closes provided {@link Cursor}.
     */
    T firstOrNull(Cursor cursor);

    /**
     * Return first row from Cursor. Else returns empty row.
     *
     * @param cursor {@link Cursor} to getting Row.
     * @return single Row object and closes provided {@link Cursor}.
     */
    T first(Cursor cursor);
}
