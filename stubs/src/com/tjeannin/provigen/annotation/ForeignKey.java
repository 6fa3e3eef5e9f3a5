// Replacement for ProviGen's @ForeignKey (com.tjeannin.provigen, the fork with SQL views), written
// from its callers in com.symezo.android.db.Contract. Not the published library.
package com.tjeannin.provigen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Adds "FOREIGN KEY(column) REFERENCES table(column) onAction action" to the table of the
 * annotated column, e.g. onAction "ON DELETE" with action "CASCADE".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ForeignKey {
    String table();

    String column();

    String onAction();

    String action();
}
