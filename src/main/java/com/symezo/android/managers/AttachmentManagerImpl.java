/*
 * Tracks attachment storage quota, builds local thumbnails, uploads and removes attachment files
 * through a RemoteStorageManager, and saves or shares attachments from the device. Each row's type
 * code picks the JSON payload class that fileData parses, and most other methods go through that
 * parse. Before upload, updateAttachesWithThumbs writes thumbnails into the disk cache and stores
 * their local URIs on the row. uploadAttaches then sends those files and writes the returned S3
 * records back into the row's JSON data and thumb fields. Free space on the shared account is
 * lowered on each upload and raised again on each removal, and cached files are dropped on
 * removal.
 */
package com.symezo.android.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.S3;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.db.rows.ItemRow;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.utils.GsonInstance;
import com.symezo.android.utils.MyObservers;
import com.symezo.android.utils.ShareUtils;
import com.symezo.android.utils.attachments.AttachmentHelper;
import com.symezo.android.utils.attachments.BitmapUtil;
import com.symezo.android.utils.attachments.FileUtils;
import com.symezo.android.utils.attachments.diskcache.DiskCache;
import com.symezo.android.utils.attachments.diskcache.DiskCacheFactory;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class AttachmentManagerImpl implements AttachmentManager {

    public final static String TAG = AttachmentManagerImpl.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AttachmentManagerImpl sInstance;

    /**
     * Read once in the constructor; every quota check and free-space update uses this same account
     * object.
     */
    private SymezoAccount mAccount;
    /**
     * Local file cache taken from the factory; thumbnails are written here, and cache entries are
     * removed when attachments are removed or cleared.
     */
    private DiskCache mDiskCache;

    /**
     * Protected rather than private, so getInstance is the usual way to get an instance but
     * subclasses can still be built.
     */
    protected AttachmentManagerImpl(DiskCacheFactory diskCacheFactory) {
        mAccount = AppManager.getInstance().getAccount();
        mDiskCache = diskCacheFactory.getDiskCache();
    }

    /**
     * Lazily creates the single instance. The factory is used only by the call that creates it;
     * any later call returns that instance and ignores its argument.
     */
    public static AttachmentManagerImpl getInstance(DiskCacheFactory diskCacheFactory) {
        if (sInstance == null) {
            synchronized (AttachmentManagerImpl.class) {
                if (sInstance == null) {
                    sInstance = new AttachmentManagerImpl(diskCacheFactory);
                }
            }
        }
        return sInstance;
    }

    /**
     * The check is strictly greater-than, so a 1000-byte file with exactly 1000 bytes free is
     * refused.
     */
    @Override
    public boolean isEnoughSpaceFor(File file) {
        return mAccount.getFreeSpace() > file.length();
    }

    @Override
    public boolean isLessThanAvailableForAccount(File fileToUpload) {
        return isLessThanAvailableForAccount(fileToUpload.length());
    }

    /**
     * Example: a 30 MB file is 31457280 bytes, which is not below 26214400, so a non-premium
     * account, or a premium one whose expiration time has passed, gets false.
     */
    @Override
    public boolean isLessThanAvailableForAccount(long fileSize) {
        boolean isPremium = mAccount.isPremium();
        long dateExpired = mAccount.getExpirationDate();
        // Active premium accounts have no per-file limit, others are limited to 25 MB
        return (isPremium && dateExpired >= System.currentTimeMillis()) || fileSize < 26214400L;
    }

    /**
     * Charges the uploaded size against the account's free space. A zero-size upload result is
     * rejected with an exception, which escapes from uploadAttaches.
     */
    public void onFileUploaded(S3 file) {
        if (file.size == 0)
            throw new IllegalArgumentException("File size == 0");

        // No lower bound is applied, so free space can go negative if uploads exceed it.
        mAccount.setFreeSpace(mAccount.getFreeSpace() - file.size);
    }

    /**
     * Reverse of onFileUploaded: credits the size back and evicts the cache entry stored under the
     * S3 name.
     */
    public void onFileRemoved(S3 file) {
        mAccount.setFreeSpace(mAccount.getFreeSpace() + file.size);

        mDiskCache.remove(file.name);
    }

    /**
     * Maps a type code to its payload class and parses the JSON with the shared Gson instance. Any
     * type not listed here returns null, and malformed JSON throws JsonSyntaxException. Every
     * caller in this class treats null as "not a file attachment".
     */
    @Override
    public AttachmentModel.FileS3Data fileData(String data, int type) throws JsonSyntaxException {
        AttachmentModel.FileS3Data fileS3Data = null;
        switch (type) {
            case 5: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.ImageData.class);
                break;
            }
            case 6: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.VideoData.class);
                break;
            }
            case 7: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.AudioData.class);
                break;
            }
            case 16: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.PdfData.class);
                break;
            }
            case 8: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.FileData.class);
                break;
            }
            case 17: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.WordData.class);
                break;
            }
            case 18: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.PowerPointData.class);
                break;
            }
            case 19: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.ExcelData.class);
                break;
            }
            case 27: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.ReportData.class);
                break;
            }
            case 22: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.LogotypeData.class);
                break;
            }
            case 23: {
                fileS3Data = GsonInstance.get().fromJson(data, AttachmentModel.BackgroundData.class);
                break;
            }
        }
        return fileS3Data;
    }

    /**
     * Resolves a display URL. File-backed types go through fileData. Types 2, 13, 14 and 15 are
     * parsed as link payloads instead. A parse failure, an unknown type or a missing nested object
     * all yield the empty string.
     */
    @Override
    public String link(String data, int type) {
        String result = "";
        AttachmentModel.FileS3Data fileS3Data = null;
        // Exceptions are swallowed here so that a failed file parse still falls through to the
        // link-type switch below.
        try {
            fileS3Data = fileData(data, type);
        } catch (Exception e) {
        }

        if (fileS3Data != null) {
            result = fileS3Data.getUrl();
        } else {
            // Only reached when fileData gave null, which covers the link types because fileData
            // has no case for 2, 13, 14 or 15.
            try {
                switch (type) {
                    case 2: {
                        AttachmentModel.LinkData linkData = GsonInstance.get().fromJson(data, AttachmentModel.LinkData.class);
                        result = linkData.link.url;
                        break;
                    }
                    case 13: {
                        AttachmentModel.GoogleDriveData linkData = GsonInstance.get().fromJson(data, AttachmentModel.GoogleDriveData.class);
                        result = linkData.googleDrive.url;
                        break;
                    }
                    case 14: {
                        AttachmentModel.OneDriveData linkData = GsonInstance.get().fromJson(data, AttachmentModel.OneDriveData.class);
                        result = linkData.oneDrive.url;
                        break;
                    }
                    case 15: {
                        AttachmentModel.DropBoxData linkData = GsonInstance.get().fromJson(data, AttachmentModel.DropBoxData.class);
                        result = linkData.dropbox.url;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Generates thumbnails for each row in order and returns the same row objects. The first
     * IOException stops the loop with an IllegalStateException, so the caller gets no list; the
     * finally block still adds that row to the local list before the exception leaves.
     */
    @Override
    public List<AttachmentRow> updateAttachesWithThumbs(AttachmentRow... attachments) {
        List<AttachmentRow> result = new ArrayList<>();
        for (AttachmentRow row : attachments) {
            try {
                updateAttachWithThumbs(row);
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                throw new IllegalStateException("Exception occured till making thumbs");
            } finally {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Copies remote thumb URLs and sizes from a server model onto a local row, for types 5 and 6
     * only. If the payload cannot be read, the row's type is reset to 0.
     */
    @Override
    public void setThumbsFromModel(AttachmentModel model, AttachmentRow row) {
        switch (model.type) {
            case 5: {
                try {
                    AttachmentModel.ImageData imageData = model.data(AttachmentModel.ImageData.class);
                    if (imageData != null) {
                        updateModelWithThumbs(row, imageData.getFile());
                    }
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    row.setType(0);
                }
                break;
            }
            case 6: {
                try {
                    AttachmentModel.VideoData videoData = model.data(AttachmentModel.VideoData.class);
                    if (videoData != null) {
                        updateModelWithThumbs(row, videoData.getFile());
                    }
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    row.setType(0);
                }
                break;
            }
        }
    }

    /**
     * Uploads an attachment's original file and its thumbnails, then rewrites the row's JSON data
     * with the returned S3 records. Status is set to -2 when the account's free space is too small
     * and to -3 when the per-file limit is exceeded; neither case uploads anything. Returns true
     * only when every local URI set on the row got an upload result.
     */
    @Override
    public boolean uploadAttaches(AttachmentRow attach, RemoteStorageManager storageManager) {
        boolean result = false;
        // Non-file types make fileData return null, so the method returns false and leaves the row
        // untouched.
        AttachmentModel.FileS3Data fileS3Data = fileData(attach.getData(), attach.getType());
        if (fileS3Data != null) {
            // The local URI string is parsed and only its path is used, so this expects a
            // file-scheme URI.
            File fileToUpload = new File(Uri.parse(attach.getLocalUri()).getPath());
            if (!isEnoughSpaceFor(fileToUpload)) {
                attach.setStatus(-2L);
            } else if (!isLessThanAvailableForAccount(fileToUpload)) {
                NotifyManager.showAttachFreeSpaceLimit();
                attach.setStatus(-3L);
            } else {
                // Keyed by local URI so that each upload response can be matched back to the row
                // field it came from; the values are the File objects handed to the storage
                // manager.
                Map<String, File> filesToUpload = new HashMap<>();
                if (attach.isNeedToUpload()) {
                    filesToUpload.put(attach.getLocalUri(), fileToUpload);
                }
                if (attach.isNeedToUploadThumb200()) {
                    File thumbToUpload = new File(Uri.parse(attach.getThumb200LocalUri()).getPath());
                    filesToUpload.put(attach.getThumb200LocalUri(), thumbToUpload);
                }
                if (attach.isNeedToUploadThumb500w()) {
                    File thumbToUpload = new File(Uri.parse(attach.getThumb500wLocalUri()).getPath());
                    filesToUpload.put(attach.getThumb500wLocalUri(), thumbToUpload);
                }
                if (attach.isNeedToUploadThumb960w()) {
                    File thumbToUpload = new File(Uri.parse(attach.getThumb960wLocalUri()).getPath());
                    filesToUpload.put(attach.getThumb960wLocalUri(), thumbToUpload);
                }
                // Blocks until the storage manager returns its File-to-S3 map. Each result is
                // found below by going from URI to File and then from File to S3.
                Map<File, S3> responses = storageManager.upload(filesToUpload.values()); // Here we start upload

                result = true;
                // Reuses the existing file record when the payload already has one, so fields not
                // overwritten below are kept.
                AttachmentModel.FileS3 uploadedFile = fileS3Data.getFile() == null ? new AttachmentModel.FileS3() : fileS3Data.getFile();
                if (!TextUtils.isEmpty(attach.getLocalUri())) {
                    // The original is looked up whenever a local URI is set, even if it was not
                    // queued this time. A missing response then counts as a failure.
                    S3 uploadOriginResult = responses.get(filesToUpload.get(attach.getLocalUri()));
                    if (uploadOriginResult != null) {
                        uploadedFile.s3 = uploadOriginResult;
                        uploadedFile.url = uploadedFile.s3.link;
                        // The width and height come from the parsed payload's record and are
                        // copied onto the record that holds the upload result.
                        if (fileS3Data.getFile() != null) {
                            uploadedFile.width = fileS3Data.getFile().width;
                            uploadedFile.height = fileS3Data.getFile().height;
                        }
                        attach.setUrl(uploadedFile.s3.link);
                        attach.setSize(uploadedFile.s3.size);
                        // The quota is charged only after a successful upload of the original;
                        // thumbnail uploads are not counted.
                        onFileUploaded(uploadedFile.s3); // Count free quota usage
                    } else {
                        // A missing response clears the result, but the other uploaded parts are
                        // still written into the data below, so a retry keeps what already
                        // succeeded.
                        result = false;
                    }
                }
                // Each thumbnail follows the same pattern as the original: its S3 record and link
                // are stored in the matching slot of uploadedFile.thumbs.
                if (!TextUtils.isEmpty(attach.getThumb200LocalUri())) {
                    S3 uploadThumbResult = responses.get(filesToUpload.get(attach.getThumb200LocalUri()));
                    if (uploadThumbResult != null) {
                        uploadedFile.thumbs.thumb200.s3 = uploadThumbResult;
                        uploadedFile.thumbs.thumb200.url = uploadThumbResult.link;
                    } else {
                        result = false;
                    }
                }
                if (!TextUtils.isEmpty(attach.getThumb500wLocalUri())) {
                    S3 uploadThumbResult = responses.get(filesToUpload.get(attach.getThumb500wLocalUri()));
                    if (uploadThumbResult != null) {
                        uploadedFile.thumbs.thumb500w.s3 = uploadThumbResult;
                        uploadedFile.thumbs.thumb500w.url = uploadThumbResult.link;
                    } else {
                        result = false;
                    }
                }
                if (!TextUtils.isEmpty(attach.getThumb960wLocalUri())) {
                    S3 uploadThumbResult = responses.get(filesToUpload.get(attach.getThumb960wLocalUri()));
                    if (uploadThumbResult != null) {
                        uploadedFile.thumbs.thumb960w.s3 = uploadThumbResult;
                        uploadedFile.thumbs.thumb960w.url = uploadThumbResult.link;
                    } else {
                        result = false;
                    }
                }

                // The data field is rewritten before the thumb fields, so both the serialized JSON
                // and the row's columns reflect the same uploadedFile.
                fileS3Data.setFile(uploadedFile);
                attach.setData(fileS3Data.toJson()); // Change data field
                updateModelWithThumbs(attach, uploadedFile); // Copy thumb urls and sizes to the row
            }
        }
        return result;
    }

    /**
     * Removes a file attachment's remote copies and its local cache entries. The remote part runs
     * only when the payload has a URL. The cache entries are removed for every row.
     */
    @Override
    public void removeAttach(AttachmentRow attach, RemoteStorageManager removeManager) {
        AttachmentModel.FileS3Data fileS3Data = fileData(attach.getData(), attach.getType());
        // The original is removed by its S3 record. Each S3 key in the returned map, whatever its
        // Boolean value, is credited back to free space through onFileRemoved.
        if (fileS3Data != null && !TextUtils.isEmpty(fileS3Data.getUrl())) {
            removeManager.remove(Collections.singletonList(fileS3Data.getFile().s3))
                    .subscribe(new Action1<Map<S3, Boolean>>() {
                        @Override
                        public void call(Map<S3, Boolean> labelBooleanMap) {
                            for (Map.Entry<S3, Boolean> entry : labelBooleanMap.entrySet()) {
                                onFileRemoved(entry.getKey()); // Add to free space
                            }
                        }
                    });

            // Thumbnails are removed by URL in a separate request, and its result is discarded by
            // an empty observer.
            List<String> urls = new ArrayList<>(3);
            if (!TextUtils.isEmpty(attach.getThumb200Url())) {
                urls.add(attach.getThumb200Url());
            }

            if (!TextUtils.isEmpty(attach.getThumb500wUrl())) {
                urls.add(attach.getThumb500wUrl());
            }

            if (!TextUtils.isEmpty(attach.getThumb960wUrl())) {
                urls.add(attach.getThumb960wUrl());
            }

            removeManager.removeByUrl(urls).subscribe(MyObservers.<Boolean>empty());
        }

        // All four local URIs are evicted from the cache, whether or not remote removal happened.
        mDiskCache.remove(attach.getLocalUri());
        mDiskCache.remove(attach.getThumb200LocalUri());
        mDiskCache.remove(attach.getThumb500wLocalUri());
        mDiskCache.remove(attach.getThumb960wLocalUri());

        if (attach.getType() != 9 && attach.getType() == 20) {
        }
    }

    /**
     * The four reminder methods pass their arguments unchanged to the RemindersManagerImpl
     * singleton.
     */
    @Override
    public void syncReminders(Context context, Collection<AttachmentRow> reminders, Map<String, ItemRow> itemsInDB) {
        RemindersManagerImpl.getInstance().syncReminders(context, reminders, itemsInDB);
    }

    @Override
    public void syncLocalReminders(Context context, Collection<AttachmentRow> reminders, ItemRow item) {
        RemindersManagerImpl.getInstance().syncLocalReminders(context, reminders, item);
    }

    @Override
    public void removeReminders(Context context, Collection<AttachmentRow> reminders) {
        RemindersManagerImpl.getInstance().removeReminders(context, reminders);
    }

    @Override
    public void removeLocalReminders(Context context, Collection<AttachmentRow> reminders) {
        RemindersManagerImpl.getInstance().removeLocalReminders(context, reminders);
    }

    /**
     * Copies an attachment into the Downloads folder. If a cached local file exists, it is copied
     * on an IO thread. Otherwise the file is downloaded into the disk cache first and copied when
     * the download completes.
     */
    @Override
    public void saveAttachToDownloads(final AttachModel attachModel) {
        // Check if attachment already in cache
        if (!TextUtils.isEmpty(attachModel.getLocalUri())) {
            final File file = new File(attachModel.getLocalFilePath());
            if (file.exists()) {
                // The toast, the copy and the notification run inside the subscription, so all
                // three happen on the Schedulers.io thread chosen below.
                Observable.create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        AppManager.toast(AppManager.getString(R.string.download_started));
                        File result = FileUtils.copyFileToDownloads(file, attachModel.getName());
                        if (result != null) {
                            NotifyManager.showAttachToDownloads(result, attachModel);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .subscribe(MyObservers.empty());
                // Returning here skips the download path when a cached copy was usable.
                return;
            }
        }

        AppManager appManager = AppManager.getInstance();
        final AttachmentManager attachmentManager = appManager.getAttachmentManager();
        final RemoteStorageManager downloadManager = appManager.getRemoteStorageManager();
        DiskCache diskCache = appManager.getDiskCacheFactory().getDiskCache();
        // The payload is parsed through the app-wide attachment manager, not this instance.
        final AttachmentModel.FileS3Data fileS3Data = attachmentManager.fileData(attachModel.getData(), attachModel.getType());
        if (fileS3Data == null) {
            AppManager.toast(AppManager.getString(R.string.generic_error));
        } else if (!downloadManager.isDownloading(fileS3Data.getUrl())) {
            // The cache file name is derived from the remote URL, so repeated saves of the same
            // attachment reuse the same cache path.
            final File outputFile = diskCache.makeFile(AttachmentHelper.makeFileName(fileS3Data.getUrl()));
            downloadManager.download(fileS3Data.getFile().s3,
                    outputFile,
                    attachModel.getId(),
                    attachModel.getSize(),
                    AttachmentHelper.<AttachModel, Boolean>doOnFinishDownload())
                    .observeOn(Schedulers.io())
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            // Runs only on successful completion; on error the empty observer
                            // receives the failure and nothing is copied.
                            File result = FileUtils.copyFileToDownloads(outputFile, attachModel.getName());
                            if (result != null) {
                                NotifyManager.showAttachToDownloads(result, attachModel);
                            }
                        }
                    })
                    .subscribe(MyObservers.<Void>empty());
        }
    }

    /**
     * Builds a share or view intent depending on the type code and starts it at the end of the
     * method if one was built. When the file-backed types have to download first, chooserIntent
     * stays null here and the share is offered later through a notification.
     */
    @Override
    public void shareAttach(final AttachModel model) {
        final Context context = AppManager.getContext();

        String subject = model.getName();
        Intent chooserIntent = null;

        switch (model.getType()) {
            case 4: {
                AttachmentModel.ContactData contactData = GsonInstance.get().fromJson(model.getData(), AttachmentModel.ContactData.class);
                ArrayList<String> contacts = new ArrayList<>();
                Collections.addAll(contacts, contactData.mExtra.getEmails());
                Collections.addAll(contacts, contactData.mExtra.getPhones());
                chooserIntent = ShareUtils.getChooserIntent(context, subject, subject + ":\n" + TextUtils.join(",", contacts));
                break;
            }
            case 7:
            case 6:
            case 5:
            case 27:
            case 16:
            case 17:
            case 19:
            case 8:
            case 18: {
                AppManager appManager = AppManager.getInstance();
                final AttachmentManager attachmentManager = appManager.getAttachmentManager();
                final RemoteStorageManager downloadManager = appManager.getRemoteStorageManager();
                DiskCache diskCache = appManager.getDiskCacheFactory().getDiskCache();
                final AttachmentModel.FileS3Data fileS3Data = attachmentManager.fileData(model.getData(), model.getType());
                if (fileS3Data == null) {
                    AppManager.toast(AppManager.getString(R.string.error_share_attach_bad_data));
                } else {
                    Uri uri;
                    // A cached file is shared at once through the FileProvider URI, which exposes
                    // the file to other apps without a raw file path.
                    if (!TextUtils.isEmpty(model.getLocalUri())) {
                        File file = new File(model.getLocalFilePath());
                        if (file.exists()) {
                            uri = FileProvider.getUriForFile(context, "com.symezo.android.fileprovider", file);
                            String mimeType = AttachmentHelper.resolveMimeType(model);
                            chooserIntent = ShareUtils.getChooserIntent(context, uri, mimeType);
                            // This break leaves the switch, skipping the download path below.
                            break;
                        }
                    }

                    // If a download of this URL is already running, nothing is shared and no
                    // intent is started.
                    if (!downloadManager.isDownloading(fileS3Data.getUrl())) {
                        final File outputFile = diskCache.makeFile(AttachmentHelper.makeFileName(fileS3Data.getUrl()));
                        downloadManager.download(fileS3Data.getFile().s3,
                                outputFile,
                                model.getId(),
                                model.getSize(),
                                AttachmentHelper.<AttachModel, Boolean>doOnFinishDownload())
                                .observeOn(Schedulers.io())
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        Uri uri = FileProvider.getUriForFile(context, "com.symezo.android.fileprovider", outputFile);
                                        String mimeType = AttachmentHelper.resolveMimeType(model);
                                        Intent chooserIntent = ShareUtils.getChooserIntent(context, uri, mimeType);
                                        // The row's local URI is set to the content URI, so a
                                        // later share of this model finds the file without
                                        // downloading it again.
                                        model.setLocalUri(uri.toString());
                                        NotifyManager.showAttachShare(chooserIntent, model);
                                    }
                                })
                                .subscribe(MyObservers.<Void>empty());
                    }
                }
                break;
            }
            case 10: {
                Intent intent = null;
                try {
                    AttachmentModel.LocationData locationData = GsonInstance.get().fromJson(model.getData(), AttachmentModel.LocationData.class);
                    AttachmentModel.LocationData.MyLocation location = locationData.location;
                    // Locale.ENGLISH keeps '.' as the decimal separator. %f prints six decimals,
                    // so 51.5 and -0.12 give "geo:51.500000,-0.120000?q=" followed by the encoded
                    // address.
                    Uri geo = Uri.parse(String.format(Locale.ENGLISH, "geo:%f,%f?q=%s", location.latitude, location.longitude, Uri.encode(location.address)));
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(geo);

                    // With no app able to handle the geo URI, the method returns without starting
                    // anything.
                    if (intent.resolveActivity(AppManager.getContext().getPackageManager()) == null) {
                        return;
                    }
                } catch (Exception e) {
                    // On a parse failure the message is toasted; chooserIntent gets whatever
                    // intent had been built, possibly null, which the null check below then skips.
                    AppManager.toast(e.getMessage());
                }
                chooserIntent = intent;
                break;
            }
        }

        if (chooserIntent != null) {
            AppManager.getContext().startActivity(chooserIntent);
        }
    }

    /**
     * Evicts all four cached files, but only for models that have a remote URL.
     */
    @Override
    public void clearCache(AttachModel model) {
        if (model != null && !TextUtils.isEmpty(model.getUrl())) {
            mDiskCache.remove(model.getLocalUri());
            mDiskCache.remove(model.getThumb200LocalUri());
            mDiskCache.remove(model.getThumb500wLocalUri());
            mDiskCache.remove(model.getThumb960wLocalUri());
        }
    }

    /**
     * Loads all reminders grouped by item ID, fetches the matching items by "_id", flattens the
     * groups into one collection and syncs them together.
     */
    @Override
    public void firstSyncCalendarEvents() {
        Map<String, List<AttachmentRow>> reminders = AppManager.getInstance().getUIDataProvider().getReminders();
        Map<String, ItemRow> itemsInDB = AppManager.getInstance().getSyncDataProvider().get(ItemRow.class, reminders.keySet(), "_id");

        Collection<AttachmentRow> remindersToSync = new ArrayList<>();
        for (List<AttachmentRow> collection : reminders.values()) {
            remindersToSync.addAll(collection);
        }
        syncReminders(AppManager.getContext(), remindersToSync, itemsInDB);
    }

    /**
     * Rows without a local URI have nothing on the device to build thumbnails from, so they are
     * left as they are.
     */
    private void updateAttachWithThumbs(AttachmentRow attach) throws IOException {
        if (!TextUtils.isEmpty(attach.getLocalUri())) {
            updateRowWithThumbs(attach);
        }
    }

    /**
     * Types 5, 22 and 23 get image thumbnails and type 6 gets video thumbnails. The other listed
     * file types only have their data reset to an empty payload of their class. Any unlisted type
     * leaves the row unchanged.
     */
    private void updateRowWithThumbs(AttachmentRow attach) throws IOException {
        switch (attach.getType()) {
            case 5: {
                updateRowWithImageThumbs(attach);
                break;
            }
            case 6: {
                updateRowWithVideoThumbs(attach);
                break;
            }
            case 7: {
                AttachmentModel.AudioData fileS3 = new AttachmentModel.AudioData();
                attach.setData(fileS3.toJson());
                break;
            }
            case 16: {
                AttachmentModel.PdfData fileS3 = new AttachmentModel.PdfData();
                attach.setData(fileS3.toJson());
                break;
            }
            case 17: {
                AttachmentModel.WordData fileS3 = new AttachmentModel.WordData();
                attach.setData(fileS3.toJson());
                break;
            }
            case 18: {
                AttachmentModel.PowerPointData fileS3 = new AttachmentModel.PowerPointData();
                attach.setData(fileS3.toJson());
                break;
            }
            case 19: {
                AttachmentModel.ExcelData fileS3 = new AttachmentModel.ExcelData();
                attach.setData(fileS3.toJson());
                break;
            }
            case 8: {
                AttachmentModel.FileData fileS3 = new AttachmentModel.FileData();
                attach.setData(fileS3.toJson());
                break;
            }
            case 22: {
                updateRowWithImageThumbs(attach);
                break;
            }
            case 23: {
                updateRowWithImageThumbs(attach);
                break;
            }
            case 27: {
                AttachmentModel.ReportData fileS3 = new AttachmentModel.ReportData();
                attach.setData(fileS3.toJson());
                break;
            }
        }
    }

    /**
     * Builds up to three JPEG thumbnails from the longer side of the image. For example, a
     * 1200x800 image has maxSize 1200 and gets the 960w, 500w and 200x200 files. A 600x400 image
     * gets only the 500w and 200x200 files, and a 150x150 image gets none.
     */
    private void updateRowWithImageThumbs(AttachmentRow attach) throws IOException {
        File imageToUpload = new File(Uri.parse(attach.getLocalUri()).getPath());

        // Create thumb for 960w
        BitmapUtil.Size size = BitmapUtil.getBitmapSize(imageToUpload);
        // Each thumbnail is made only when the image is larger than its target, so small images
        // are never scaled up.
        int maxSize = Math.max(size.width, size.height);
        if (maxSize > 960) {
            Bitmap scaledBitmap = BitmapUtil.getScaledBitmap(imageToUpload, 960);
            File thumbToUpload = saveBitmap(scaledBitmap, imageToUpload.getName(), "960w");
            attach.setThumb960wLocalUri(Uri.fromFile(thumbToUpload).toString());
            attach.setThumb960wSize(thumbToUpload.length());
            // Each bitmap is recycled right after its file is written, to free native memory
            // before the next one is decoded.
            scaledBitmap.recycle();
        }

        // Create thumb for 500w
        if (maxSize > 500) {
            Bitmap scaledBitmap = BitmapUtil.getScaledBitmap(imageToUpload, 500);
            File thumbToUpload = saveBitmap(scaledBitmap, imageToUpload.getName(), "500w");
            attach.setThumb500wLocalUri(Uri.fromFile(thumbToUpload).toString());
            attach.setThumb500wSize(thumbToUpload.length());
            scaledBitmap.recycle();
        }

        // Create small square thumb for 200x200
        if (maxSize > 200) {
            Bitmap squareBitmapImage = BitmapUtil.getSquareBitmapImage(imageToUpload, 200);
            File thumbFixedSize = saveBitmap(squareBitmapImage, imageToUpload.getName(), "200x200");
            attach.setThumb200LocalUri(Uri.fromFile(thumbFixedSize).toString());
            attach.setThumb200Size(thumbFixedSize.length());
            squareBitmapImage.recycle();
        }

        // The row's data is replaced with the original dimensions, which uploadAttaches later
        // copies onto the uploaded file record.
        AttachmentModel.ImageData imageData = new AttachmentModel.ImageData(size.width, size.height);
        attach.setData(imageData.toJson());
    }

    /**
     * Writes the bitmap as a JPEG into the disk cache and returns the file.
     */
    private File saveBitmap(Bitmap bitmap, String fileName, String postfix) throws IOException {
        // The postfix is put before the name, so "photo.png" with "500w" becomes "500w_photo.png".
        // The bytes are JPEG whatever the extension says.
        fileName = postfix + "_" + fileName;
        File file = mDiskCache.makeFile(fileName);
        OutputStream fOut = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // Quality 95 out of 100; the stream is closed in finally even if compression or flush
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
            fOut.flush();
        } finally {
            fOut.close();
        }
        return file;
    }

    /**
     * Extracts one frame with MINI_KIND and saves it both as the 500w thumbnail and as a square
     * thumbnail of at most 200 pixels. It also records the video's byte size.
     */
    private void updateRowWithVideoThumbs(AttachmentRow attach) throws IOException {
        // Add thumb
        File fileToUpload = new File(Uri.parse(attach.getLocalUri()).getPath());

        // Create thumb for 500w
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(fileToUpload.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        // Some files yield no frame; then no thumb fields are set and only the size and data are
        // updated.
        if (thumb != null) {
            File thumbToUpload = saveBitmap(thumb, fileToUpload.getName() + ".jpeg", "500w");
            attach.setThumb500wLocalUri(Uri.fromFile(thumbToUpload).toString());
            attach.setThumb500wSize(thumbToUpload.length());

            // Create small square thumb for 200x200
            Bitmap squareBitmapImage = BitmapUtil.getSquareBitmapImage(thumb, Math.min(thumb.getWidth(), 200));
            // ".jpeg" is appended to the video name, so "clip.mp4" becomes
            // "200x200_clip.mp4.jpeg", while the 500w file above becomes "500w_clip.mp4.jpeg".
            thumbToUpload = saveBitmap(squareBitmapImage, fileToUpload.getName() + ".jpeg", "200x200");
            attach.setThumb200LocalUri(Uri.fromFile(thumbToUpload).toString());
            attach.setThumb200Size(thumbToUpload.length());
        }

        // The size is taken from the local file here; uploadAttaches later overwrites it with the
        // size the server reports.
        attach.setSize(fileToUpload.length());
        AttachmentModel.VideoData videoData = new AttachmentModel.VideoData();
        attach.setData(videoData.toJson());
    }

    /**
     * Copies the remote URL and size of each thumbnail onto the row, for thumbs with an S3 record
     * only. A thumb whose slot or S3 record is missing leaves its row fields unchanged.
     */
    private void updateModelWithThumbs(AttachmentRow attach, AttachmentModel.FileS3 fileS3) {
        if (fileS3 != null && fileS3.thumbs != null) {
            AttachmentModel.Thumbs thumbs = fileS3.thumbs;
            if (thumbs.thumb200 != null && thumbs.thumb200.s3 != null) {
                attach.setThumb200Url(thumbs.thumb200.url);
                attach.setThumb200Size(thumbs.thumb200.s3.size);
            }
            if (thumbs.thumb500w != null && thumbs.thumb500w.s3 != null) {
                attach.setThumb500wUrl(thumbs.thumb500w.url);
                attach.setThumb500wSize(thumbs.thumb500w.s3.size);
            }
            if (thumbs.thumb960w != null && thumbs.thumb960w.s3 != null) {
                attach.setThumb960wUrl(thumbs.thumb960w.url);
                attach.setThumb960wSize(thumbs.thumb960w.s3.size);
            }
        }
    }

}
