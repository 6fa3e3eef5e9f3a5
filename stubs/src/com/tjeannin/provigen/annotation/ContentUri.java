// Replacement for ProviGen's @ContentUri (com.tjeannin.provigen, the fork with SQL views), written
// from its callers in com.symezo.android.db.Contract. Not the published library.
package com.tjeannin.provigen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a contract interface that is a table. Its content URI is content://authority/tableName.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentUri {
    String authority();

    String tableName();
}
