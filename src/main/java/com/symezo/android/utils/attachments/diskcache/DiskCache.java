/*
 * Contract for creating files in a cache directory and deleting them.
 */
package com.symezo.android.utils.attachments.diskcache;

import java.io.File;

public interface DiskCache {
    public File makeFile(String byUri);
    public File makeFile();
    public boolean remove(String cacheFilePath);
}
