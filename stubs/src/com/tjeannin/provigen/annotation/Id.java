// Replacement for ProviGen's @Id (com.tjeannin.provigen, the fork with SQL views), written from its
// callers in com.symezo.android.db.Contract. Not the published library.
package com.tjeannin.provigen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the column that is the table's INTEGER PRIMARY KEY AUTOINCREMENT and the id used by
 * content URIs of the form .../table/#.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
