/*
 * Wraps an S3 transfer client to delete, download and upload attachment objects in one fixed
 * bucket, exposing the work as RxJava observables or as a blocking call. init must run before any
 * other method, since it creates both the transfer client and the map of running downloads. A
 * download is started at once as a published, connected stream and registered under its link, so
 * later callers, getDownload, isDownloading and cancelDownload all see the same stream until it
 * completes or fails. Progress is sampled from the growing local file and throttled to the newest
 * value per half second.
 */
package com.symezo.android.managers;

import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.mobileconnectors.s3.transfermanager.Download;
import com.amazonaws.mobileconnectors.s3.transfermanager.PersistableTransfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.mobileconnectors.s3.transfermanager.internal.S3ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.S3;
import com.symezo.android.commons.Constants;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Process-wide singleton reached through getInstance; every field below is set by init, so calls
 * made before init fail on the null transfer client or map.
 */
public class RemoteStorageManagerImpl implements RemoteStorageManager {

    private static RemoteStorageManagerImpl sInstance;
    
    private TransferManager mTransferManager;
    /**
     * Running downloads keyed by their remote link; an entry is added when a download starts and
     * removed on completion, error or cancel, and downloads without a link are never stored here.
     */
    private Map<String, ConnectableObservable<RemoteModel>> mDownloads;

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from building two instances.
     */
    public static RemoteStorageManagerImpl getInstance() {
        if(null == sInstance) {
            synchronized (RemoteStorageManagerImpl.class) {
                if(null == sInstance) {
                    sInstance = new RemoteStorageManagerImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces the transfer client and clears the download map on each call, so any download
     * registered before a second init is no longer tracked.
     */
    public RemoteStorageManagerImpl init(String accessKey, String secretKey) {
        mTransferManager = new TransferManager(new BasicAWSCredentials(accessKey, secretKey));
        Constants.Server.pointS3(mTransferManager.getAmazonS3Client());
        mDownloads = new ConcurrentHashMap<>();
        return this;
    }

    @Override
    public Observable<Map<S3, Boolean>> remove(final Collection<S3> files) {
        // Cold observable: nothing is deleted until a subscriber arrives, and then each object is
        // deleted on an io thread.
        return Observable.create(new Observable.OnSubscribe<Map<S3, Boolean>>() {
            @Override
            public void call(Subscriber<? super Map<S3, Boolean>> subscriber) {
                Map<S3, Boolean> result = new HashMap<>();
                // A failed delete records false for that file and the loop goes on, so one failure
                // never stops the rest; the single map is emitted after every file has been tried.
                for(S3 s3 : files) {
                    try {
                        DeleteObjectRequest delObjReq = new DeleteObjectRequest("symezo-attachments", s3.name);
                        mTransferManager.getAmazonS3Client().deleteObject(delObjReq);
                        result.put(s3, true);
                    } catch (Exception e) {
                        result.put(s3, false);
                    }
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Map<String, Boolean>> removeByUrl(final Collection<String> urls) {
        return Observable.create(new Observable.OnSubscribe<Map<String, Boolean>>() {
            @Override
            public void call(Subscriber<? super Map<String, Boolean>> subscriber) {
                Map<String, Boolean> result = new HashMap<>();
                for(String url : urls) {
                    try {
                        // The object key is the last path segment, for example "a/b/photo.png"
                        // gives "photo.png"; with no slash lastIndexOf returns -1, so the whole
                        // string becomes the key.
                        String remoteFileName = url.substring(url.lastIndexOf("/") + 1);
                        DeleteObjectRequest delObjReq = new DeleteObjectRequest("symezo-attachments", remoteFileName);
                        mTransferManager.getAmazonS3Client().deleteObject(delObjReq);
                        result.put(url, true);
                    } catch (Exception e) {
                        result.put(url, false);
                    }
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<RemoteModel> download(final S3 s3,
                                            final File output,
                                            final long attachId,
                                            final long attachSize,
                                            final Action1<RemoteModel> doOnCompleted) {
        ConnectableObservable<RemoteModel> downloadObservable = null;
        // A download without a link can never be looked up, so each such call starts a new
        // transfer; a link already in the map reuses the running stream instead of starting a
        // second one.
        if(null == s3.link || !mDownloads.containsKey(s3.link)) {
            final RemoteModel input = new RemoteModel();
            input.attachId = attachId;
            input.size = attachSize;
            input.remote = s3;
            input.local = output;
            downloadObservable =
                    Observable.create(makeDownloadOnSubscribe(input))
                        .subscribeOn(Schedulers.io())
                        .buffer(500, TimeUnit.MILLISECONDS)
                        .flatMap(new Func1<List<RemoteModel>, Observable<RemoteModel>>() {
                            @Override
                            public Observable<RemoteModel> call(List<RemoteModel> remoteModels) {
                                if(remoteModels.isEmpty()) {
                                    return Observable.empty();
                                }
                                return Observable.from(remoteModels).last();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                // Drops the registry entry so a later call for the same link
                                // starts a fresh download rather than joining this finished
                                // stream.
                                if(s3.link != null) {
                                    mDownloads.remove(s3.link);
                                }
                                if(doOnCompleted != null) {
                                    doOnCompleted.call(input);
                                }
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                AppManager.toast(AppManager.getString(R.string.error_downloading_attachment));
                                if(s3.link != null) {
                                    mDownloads.remove(s3.link);
                                }
                            }
                        })
                        .onBackpressureDrop()
                        .publish();
            if(s3.link != null) {
                mDownloads.put(s3.link, downloadObservable);
                NotifyManager.showDownloading(input);
            }
            // Connecting after the put means a caller arriving in between finds the entry and
            // shares this stream.
            downloadObservable.connect();
        } else {
            downloadObservable = mDownloads.get(s3.link);
        }
        return downloadObservable;
    }

    @Override
    public Observable<RemoteModel> getDownload(String url) {
        if(TextUtils.isEmpty(url)) {
            return Observable.error(new NullPointerException("TextUtils.isEmpty(url)"));
        }
        // Returns null, not an error, when no download is registered under a non-empty url.
        return mDownloads.get(url);
    }

    @Override
    public void cancelDownload(final String link, final long attachId) {
        if(isDownloading(link)) {
            // The abort runs only when the shared stream emits its next progress item, which can
            // take up to one buffer window; the map entry is removed then as well.
            getDownload(link)
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<RemoteModel>() {
                        @Override
                        public void onCompleted() {}
                        @Override
                        public void onError(Throwable e) {}
                        @Override
                        public void onNext(RemoteModel remoteModel) {
                            NotifyManager.cancel(attachId);
                            try {
                                remoteModel.download.abort();
                            } catch(Exception e) {
                                e.printStackTrace();
                            } finally {
                                mDownloads.remove(link);
                                NotifyManager.cancel(attachId);
                            }
                        }
                    });
        }
        // The notification is cancelled at once whether or not a download was found, and again
        // when the abort runs.
        NotifyManager.cancel(attachId);
    }

    @Override
    public boolean isDownloading(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        return mDownloads.containsKey(url);
    }

    private Observable.OnSubscribe<RemoteModel> makeDownloadOnSubscribe(final RemoteModel input) {
        return new Observable.OnSubscribe<RemoteModel>() {
            @Override
            public void call(final Subscriber<? super RemoteModel> subscriber) {
                try {
                    String remoteFileName = input.remote.name;
                    GetObjectRequest getObjectRequest = new GetObjectRequest("symezo-attachments", remoteFileName);
                    input.download =
                            mTransferManager.download(
                                    getObjectRequest,
                                    input.local,
                                    new S3ProgressListener() {
                                        @Override
                                        public void onPersistableTransfer(PersistableTransfer persistableTransfer) {}
                                        @Override
                                        public void progressChanged(ProgressEvent progressEvent) {
                                            // Percent is the local file length against the
                                            // expected size, for example 2500 of 10000 bytes gives
                                            // 25; with no known size at all it is pinned at 50.
                                            int oldProgress = input.downloadPercent;
                                            long currentSize = input.local.length();
                                            // fall back to the attachment size when the remote size is unknown
                                            long remoteSize = input.remote.size == 0 ? input.size : input.remote.size;
                                            if(remoteSize == 0) {
                                                input.downloadPercent = 50;
                                            } else {
                                                if(currentSize == 0) {
                                                    // Before any bytes have reached the file, the event
                                                    // is ignored so the percent is not reset to 0.
                                                    return;
                                                }
                                                input.downloadPercent = (int)((currentSize * 100) / remoteSize);
                                            }
                                            // An item is emitted only when the whole-number
                                            // percent changes, so byte-level events inside one
                                            // percent produce nothing.
                                            if(oldProgress != input.downloadPercent) {
                                                subscriber.onNext(input);
                                            }
                                        }
                                    }
                            );
                    // Blocks the io thread until the transfer ends; a failed or aborted transfer
                    // throws here and takes the error path below.
                    input.download.waitForCompletion();
                    // Forced to 100 because size-based progress may never reach exactly 100, for
                    // instance when the expected size differs from the bytes written.
                    input.downloadPercent = 100;
                    subscriber.onNext(input);
                    subscriber.onCompleted();
                    if(input.remote.link != null) {
                        mDownloads.remove(input.remote.link);
                    }
                } catch (Exception e) {
                    // The exception is kept on the model so code holding this model can see why
                    // the download failed.
                    input.e = e;
                    Timber.e(e, e.getMessage() + ":" + input.remote.link);
                    subscriber.onError(e);
                }
            }
        };
    }

    /**
     * Blocks the caller until every file has been tried, so it must not run on the main thread;
     * files that fail map to null rather than being left out.
     */
    @Override
    public Map<File, S3> upload(final Collection<File> files) {
        // One count per file; an empty collection gives a zero count, so await returns at once
        // with an empty map.
        final CountDownLatch latch = new CountDownLatch(files.size());
        // Synchronized because puts happen on an io thread while the caller thread reads the map
        // after the latch.
        final Map<File, S3> result = Collections.synchronizedMap(new HashMap<File, S3>());
        Observable.from(files)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        try {
                            UploadResult uploadResult = uploadObservable(mTransferManager, file.getName(), file);
                            S3 s3 = new S3(
                                uploadResult.getBucketName(),
                                uploadResult.getKey(),
                                Constants.Server.s3Link(uploadResult.getBucketName(), file.getName()),
                                uploadResult.getETag(),
                                file.length()
                            );
                            result.put(file, s3);
                        } catch (Exception e) {
                            result.put(file, null);
                            Timber.e(e, e.getMessage());
                        } finally {
                            // Counted down in finally so a failed upload still releases the
                            // waiting caller.
                            latch.countDown();
                        }
                    }
                });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns whatever uploads had finished so far,
            // possibly fewer than the input files.
            Thread.currentThread().interrupt();
            Timber.e(e, e.getMessage());
        }
        return result;
    }

    /**
     * Uploads under the given key with a public-read ACL and blocks until the upload result is
     * available.
     */
    private UploadResult uploadObservable(TransferManager transferManager, String keyName, File file) throws InterruptedException {
        PutObjectRequest putObjectRequest = new PutObjectRequest("symezo-attachments", keyName, file)
                .withCannedAcl(CannedAccessControlList.PublicRead);
        Upload upload = transferManager.upload(putObjectRequest);
        return upload.waitForUploadResult();
    }

}
