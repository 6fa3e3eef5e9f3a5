/*
 * Builds rows from Cursor data. A shared factory caches one reader per row class; each reader
 * creates blank rows by reflection through RowFabricImpl, lets the row's read method pull its
 * columns at the current cursor position, and gathers them into a map, sparse array, list or
 * single result. Every reader method given a non-null cursor closes it once reading finishes,
 * unless it was already closed.
 */
package com.symezo.android.db.utils;

import android.database.Cursor;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.symezo.android.db.rows.base.BaseRow;
import com.symezo.android.db.rows.base.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory for creating {@link CursorReader} instance.
 */
public class CursorReaderFactoryImpl implements CursorReaderFactory {

    private final static String TAG = CursorReaderFactoryImpl.class.getSimpleName();

    private static CursorReaderFactoryImpl sInstance;

    private final Map<Class, CursorReader<?>> mReaders;

    protected CursorReaderFactoryImpl() {
        mReaders = new HashMap<>();
    }

    public static CursorReaderFactoryImpl getInstance() {
        if (sInstance == null) {
            synchronized (CursorReaderFactoryImpl.class) {
                if (sInstance == null)
                    sInstance = new CursorReaderFactoryImpl();
            }
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseRow> CursorReader<T> reader(Class<T> clazz) {
        // Locking on the map keeps one reader per class even under concurrent calls; a reader
        // holds only its row fabric, so one instance can be shared.
        synchronized (mReaders) {
            if (!mReaders.containsKey(clazz)) {
                mReaders.put(clazz, new CursorReaderImpl<>(new RowFabricImpl<>(clazz)));
            }
            return (CursorReader<T>) mReaders.get(clazz);
        }
    }

    /**
     * Interface for creating new instances of Rows.
     */
    protected interface RowFabric<T extends Row> {
        T newRow();
    }

    /**
     * Default implementation of {@link RowFabric} interface.
     * Uses newInstance method of class to make it.
     */
    protected static class RowFabricImpl<T extends Row> implements RowFabric<T> {

        private Class<T> clazz;

        public RowFabricImpl(final Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public T newRow() {
            try {
                // Needs an accessible no-argument constructor; for an abstract class or one with
                // only a private constructor the failure is logged and turned into
                // IllegalArgumentException.
                return clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
                throw new IllegalArgumentException(String.format("Can't instantiate class %s " +
                        "without default public constructor", clazz.getSimpleName()));
            }
        }
    }

    private static class CursorReaderImpl<T extends BaseRow> implements CursorReader<T> {

        private RowFabric<T> mRowFabric;

        private CursorReaderImpl(final RowFabric<T> rowFabric) {
            mRowFabric = rowFabric;
        }

        @Override
        public Map<String, T> toMap(final Cursor cursor, final String keyField) {
            // getCount only sizes the map; a null cursor gives an empty map.
            final int size = cursor == null ? 0 : cursor.getCount();
            final Map<String, T> map = new HashMap<>(size);
            if (cursor != null) {
                // moveToFirst returns false on an empty cursor, so the do-while body never runs
                // and the result stays empty; the closed check avoids reading a cursor the caller
                // already closed.
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    do {
                        // getColumnIndexOrThrow throws IllegalArgumentException when keyField is
                        // not a column of the cursor.
                        final int columnIndex = cursor.getColumnIndexOrThrow(keyField);
                        final T row = mRowFabric.newRow();
                        row.read(cursor);
                        // Key is the key column read as a string; a later row with the same key
                        // replaces the earlier one.
                        map.put(cursor.getString(columnIndex), row);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return map;
        }

        @Override
        public LongSparseArray<T> toLocalIdMap(final Cursor cursor) {
            final int size = cursor == null ? 0 : cursor.getCount();
            final LongSparseArray<T> array = new LongSparseArray<>(size);
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    do {
                        final T item = mRowFabric.newRow();
                        item.read(cursor);
                        // Keyed by the _id read into the row; rows with duplicate ids keep only
                        // the last.
                        array.put(item.getId(), item);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return array;
        }

        @Override
        public List<T> toList(final Cursor cursor) {
            final int size = cursor == null ? 0 : cursor.getCount();
            // The cast holds because fillCollection returns the same ArrayList it was given.
            return (List<T>) fillCollection(cursor, new ArrayList<T>(size));
        }

        @Override
        public T first(final Cursor cursor) {
            // A fresh row is made before the cursor is checked, so a null or empty cursor still
            // yields a blank row, never null.
            T row = mRowFabric.newRow();
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    row.read(cursor);
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return row;
        }

        @Override
        public T firstOrNull(final Cursor cursor) {
            // Unlike first, a row is created only when the cursor has a first row; otherwise null
            // is returned.
            T row = null;
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    row = mRowFabric.newRow();
                    row.read(cursor);
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return row;
        }

        /**
         * Used by toList; appends one new row per cursor position in cursor order and returns the
         * collection it was passed.
         */
        private Collection<T> fillCollection(final Cursor cursor, final Collection<T> collection) {
            if (cursor != null) {
                if (!cursor.isClosed() && cursor.moveToFirst()) {
                    do {
                        final T item = mRowFabric.newRow();
                        item.read(cursor);
                        collection.add(item);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return collection;
        }
    }
}
