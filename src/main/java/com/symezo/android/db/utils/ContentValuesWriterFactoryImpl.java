/*
 * Turns rows into ContentValues after passing each one through a Validator. A process-wide
 * instance, made on the first getInstance call, caches one writer per row class. Each writer asks
 * the ValidatorFactory once for its validator, then validates every row before calling
 * asContentValues, so a failing validation stops the whole conversion.
 */
package com.symezo.android.db.utils;

import android.content.ContentValues;

import com.symezo.android.db.rows.base.BaseRow;
import com.symezo.android.db.rows.base.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory uses {@link ValidatorFactory} to getting instance of {@link Validator} for particular type.
 */
@SuppressWarnings("UnusedDeclaration")
public class ContentValuesWriterFactoryImpl implements ContentValuesWriterFactory {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ContentValuesWriterFactoryImpl sInstance;

    private final Map<Class, ContentValuesWriter<?>> mWriters;
    private ValidatorFactory mValidatorFactory;

    protected ContentValuesWriterFactoryImpl(final ValidatorFactory validatorFactory) {
        mWriters = new HashMap<>();
        this.mValidatorFactory = validatorFactory;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BaseRow> ContentValuesWriter<T> writer(final Class<T> clazz) {
        // Locking on the map makes check-and-insert atomic, so two threads never build two writers
        // for one class.
        synchronized (mWriters) {
            if (!mWriters.containsKey(clazz)) {
                final ContentValuesWriter<T> writer = new ContentValuesWriterImpl<>(mValidatorFactory.get(clazz));
                mWriters.put(clazz, writer);
            }
            return (ContentValuesWriter<T>) mWriters.get(clazz);
        }
    }

    /**
     * The validator factory passed on the first call is kept; arguments on later calls are
     * ignored.
     */
    public static ContentValuesWriterFactoryImpl getInstance(final ValidatorFactory validatorFactory) {
        if (sInstance == null) {
            synchronized (ContentValuesWriterFactoryImpl.class) {
                if (sInstance == null)
                    sInstance = new ContentValuesWriterFactoryImpl(validatorFactory);
            }
        }
        return sInstance;
    }

    private static class ContentValuesWriterImpl<T extends Row> implements ContentValuesWriter<T> {

        private Validator<T> mValidator;

        public ContentValuesWriterImpl(final Validator<T> validator) {
            mValidator = validator;
        }

        @Override
        public Map<String, ContentValues> toMap(final Collection<T> rows, final String cvKey) {
            final int size = rows == null ? 0 : rows.size();
            final Map<String, ContentValues> values = new HashMap<>(size);
            if (rows != null)
                for (final T row : rows) {
                    final ContentValues cv = mValidator.validate(row).asContentValues();
                    // The map key is the row's own value for cvKey as a string; rows sharing a key
                    // keep only the last one converted.
                    values.put(cv.getAsString(cvKey), cv);
                }
            return values;
        }

        @Override
        public List<ContentValues> toList(final Collection<T> rows) {
            // A null collection yields an empty list rather than null.
            final int size = rows == null ? 0 : rows.size();
            List<ContentValues> values = new ArrayList<>(size);
            if (rows != null) {
                values = toCollection(rows, values);
            }
            return values;
        }

        @Override
        public ContentValues one(final T row) {
            // Exceptions from validate reach the caller unchanged.
            return mValidator.validate(row).asContentValues();
        }

        private <C extends Collection<ContentValues>> C toCollection(final Collection<T> rows, final C values) {
            for (final T row : rows) {
                values.add(mValidator.validate(row).asContentValues());
            }
            return values;
        }
    }
}
