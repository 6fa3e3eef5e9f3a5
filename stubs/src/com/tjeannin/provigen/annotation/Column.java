// Replacement for ProviGen's @Column (com.tjeannin.provigen, the fork with SQL views), written from
// its callers in com.symezo.android.db.Contract. Not the published library.
package com.tjeannin.provigen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a contract field whose String value is a column name. {@link #value()} is the SQLite type
 * ("INTEGER", "TEXT", "REAL", ...); {@link #defaultValue()} becomes a DEFAULT clause when not empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();

    String defaultValue() default "";
}
