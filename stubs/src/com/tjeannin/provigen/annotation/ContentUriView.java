// Replacement for ProviGen's @ContentUriView (com.tjeannin.provigen, the fork with SQL views),
// written from its callers in com.symezo.android.db.Contract. Not the published library.
package com.tjeannin.provigen.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a contract interface that is an SQL view: "CREATE VIEW viewName AS sql". Its content URI is
 * content://authority/viewName and it is read-only.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentUriView {
    String authority();

    String viewName();

    String sql();
}
