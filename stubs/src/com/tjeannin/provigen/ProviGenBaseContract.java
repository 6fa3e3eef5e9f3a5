// Replacement for ProviGen's ProviGenBaseContract (com.tjeannin.provigen, the fork with SQL
// views), written from its callers: com.symezo.android.db.Contract extends it. Not the published
// library.
package com.tjeannin.provigen;

/**
 * Marker base of a contract. The tables and views themselves are the nested interfaces annotated
 * with {@link com.tjeannin.provigen.annotation.ContentUri} or
 * {@link com.tjeannin.provigen.annotation.ContentUriView}.
 */
public interface ProviGenBaseContract {
}
