/*
 * Maps a source string to a file name used inside the cache.
 */
package com.symezo.android.utils.attachments.diskcache;

public interface FileNameGenerator {
    public String create(String url);
}
