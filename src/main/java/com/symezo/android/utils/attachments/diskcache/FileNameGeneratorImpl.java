package com.symezo.android.utils.attachments.diskcache;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.symezo.android.utils.CryptUtils;

public class FileNameGeneratorImpl implements FileNameGenerator {
    @Override
    public String create(String url) {
        // Keeping the extension on the hashed name preserves the file type in the cached name.
        String ext = getExtension(url);
        return String.format("%s.%s", CryptUtils.MD5(url), ext);
    }

    public String getExtension(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(ext)) {
            // Falls back to the text after the last dot of the last path segment, then to "bin"
            // when that is empty, so "a." gives "bin".
            int dot = path.lastIndexOf(".");
            ext = dot <= path.lastIndexOf("/") ? "" : path.substring(dot + 1);
            if (TextUtils.isEmpty(ext)) {
                ext = "bin";
            }
        }
        return ext;
    }
}
