/*
 * Hands out a DiskCache without exposing how it is built.
 */
package com.symezo.android.utils.attachments.diskcache;

public interface DiskCacheFactory {
    public DiskCache getDiskCache();
}
