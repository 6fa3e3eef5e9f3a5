package com.symezo.android.db.utils;

import com.symezo.android.db.rows.base.BaseRow;

/**
 * Creates instance of {@link ContentValuesWriter}
 */
@SuppressWarnings("UnusedDeclaration")
public interface ContentValuesWriterFactory {

    <T extends BaseRow> ContentValuesWriter<T> writer(Class<T> clazz);
}
