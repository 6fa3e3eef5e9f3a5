/*
 * Contract for remote file storage described by S3 values. Callers can remove objects by S3
 * reference or by URL, each result mapping an entry to a success flag. They can upload files,
 * getting back the S3 value for each file, and can download with progress looked up, cancelled or
 * checked by URL.
 */
package com.symezo.android.managers;

import com.amazonaws.mobileconnectors.s3.transfermanager.Download;
import com.symezo.android.api.models.S3;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

@SuppressWarnings("WeakerAccess")
public interface RemoteStorageManager {

    Observable<Map<S3, Boolean>> remove(Collection<S3> remoteList);

    Observable<Map<String, Boolean>> removeByUrl(Collection<String> urls);

    Observable<RemoteModel> download(S3 remote, File local, long attachId, long size, Action1<RemoteModel> onCancel);

    Map<File, S3> upload(Collection<File> filesToUpload);

    Observable<RemoteModel> getDownload(String url);

    void cancelDownload(String url, long size);

    boolean isDownloading(String url);

    @SuppressWarnings("WeakerAccess")
    class RemoteModel {
        public File local = null;
        public S3 remote = null;
        public long attachId = -1L;
        public int uploadPercent = 0;
        public int downloadPercent = 0;
        public long size = -1L;

        public Download download = null;
        public Exception e = null;

    }
}
