/*
 * Manages files in one cache directory. Names come from the injected FileNameGenerator, files are
 * created on demand, and deletion is limited to paths inside that directory. Every public
 * operation first calls ensureCacheDir, so the directory is recreated if it was removed or
 * replaced by a plain file.
 */
package com.symezo.android.utils.attachments.diskcache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.symezo.android.App;

import java.io.File;
import java.io.IOException;

public class DiskCacheImpl implements DiskCache {

    private Context mContext;
    private File mCacheDir;
    private FileNameGenerator mNameGenerator;

    public DiskCacheImpl(File cacheDir, FileNameGenerator nameGenerator) {
        mCacheDir = cacheDir;
        mNameGenerator = nameGenerator;
        mContext = App.getContext();
    }

    /**
     * Throws IllegalArgumentException when a regular file at the path can't be deleted or when the
     * directory can't be created.
     */
    public File ensureCacheDir() {
        if (mCacheDir.exists() && mCacheDir.isFile() && !mCacheDir.delete()) {
            throw new IllegalArgumentException("Can't instantiate cacheDir");
        }

        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            throw new IllegalArgumentException("Can't create cacheDir");
        }

        return mCacheDir;
    }

    @Override
    public File makeFile(String byUri) {
        ensureCacheDir();
        String cacheFileName = mNameGenerator.create(byUri);
        // With FileNameGeneratorImpl the same byUri always gives the same name, so an existing
        // file is returned as it is, with its content kept.
        File file = new File(mCacheDir.getPath() + File.separator + cacheFileName);
        try {
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("Disk cache can't create new file");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure becomes an unchecked IllegalStateException, so callers get either an
            // existing file or an exception.
            throw new IllegalStateException("Can't create file");
        }
        return file;
    }

    @Override
    public File makeFile() {
        ensureCacheDir();
        // The current time in milliseconds serves as the key, so two calls within the same
        // millisecond map to the same file.
        String uri = String.valueOf(System.currentTimeMillis());
        return makeFile(uri);
    }

    @Override
    public boolean remove(String cacheFilePath) {
        boolean result = true;

        ensureCacheDir();

        if (!TextUtils.isEmpty(cacheFilePath)) {
            Uri uri = Uri.parse(cacheFilePath);
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path) && path.startsWith(mCacheDir.getPath())) {
                File file = new File(path);
                if (file.exists() && !file.delete()) {
                    result = false;
                }
            }
        }
        return result;
    }
}
