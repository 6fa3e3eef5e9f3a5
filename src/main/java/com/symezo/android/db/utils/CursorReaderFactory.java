package com.symezo.android.db.utils;

import com.symezo.android.db.rows.base.BaseRow;

/**
 * Creates instance of {@link CursorReader}
 */
@SuppressWarnings("UnusedDeclaration")
public interface CursorReaderFactory {

    <T extends BaseRow> CursorReader<T> reader(Class<T> clazz);
}
