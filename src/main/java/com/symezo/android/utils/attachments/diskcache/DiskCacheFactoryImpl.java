/*
 * Process-wide singleton factory that builds one DiskCacheImpl, using a FileNameGeneratorImpl over
 * the given directory, and returns that same cache on every call.
 */
package com.symezo.android.utils.attachments.diskcache;

import java.io.File;

public class DiskCacheFactoryImpl implements DiskCacheFactory {

    private File mCacheDir;
    private DiskCache mDiskCache;

    private static DiskCacheFactoryImpl sInstance = null;
    /**
     * Double-checked creation: the cacheDir from the first call wins, and later arguments are
     * ignored.
     */
    public static DiskCacheFactory getInstance(File cacheDir) {
        if (sInstance == null) {
            synchronized (DiskCacheFactoryImpl.class) {
                if (sInstance == null) {
                    sInstance = new DiskCacheFactoryImpl(cacheDir);
                }
            }
        }
        return sInstance;
    }

    protected DiskCacheFactoryImpl(File cacheDir) {
        mCacheDir = cacheDir;
        mDiskCache = new DiskCacheImpl(mCacheDir, new FileNameGeneratorImpl());
    }

    @Override
    public DiskCache getDiskCache() {
        return mDiskCache;
    }
}
