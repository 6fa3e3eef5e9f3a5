/*
 * Supplies the Validator used for a given row class.
 */
package com.symezo.android.db.utils;

import com.symezo.android.db.rows.base.Row;

public interface ValidatorFactory {

    <T extends Row> Validator<T> get(Class<T> clazz);
}
