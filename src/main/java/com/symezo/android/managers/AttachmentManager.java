/*
 * Contract for attachment handling: thumbnails, upload and removal through a RemoteStorageManager
 * passed in on each call, checks of whether a file or size fits, links by S3 hash and width, and
 * cache, download and share actions on UI models. Because it extends RemindersManager, one
 * implementation serves both contracts.
 */
package com.symezo.android.managers;

import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.db.rows.AttachmentRow;
import com.symezo.android.ui.models.AttachModel;

import java.io.File;
import java.util.List;

public interface AttachmentManager extends RemindersManager {

    void setThumbsFromModel(AttachmentModel model, AttachmentRow attachment);

    List<AttachmentRow> updateAttachesWithThumbs(AttachmentRow... attachNotes);

    boolean uploadAttaches(AttachmentRow attachment, RemoteStorageManager remoteStorage);

    void removeAttach(AttachmentRow attach, RemoteStorageManager remoteStorage);

    boolean isEnoughSpaceFor(File file);

    boolean isLessThanAvailableForAccount(File file);

    boolean isLessThanAvailableForAccount(long fileSize);

    AttachmentModel.FileS3Data fileData(String s3hash, int width);

    String link(String s3hash, int width);

    void clearCache(AttachModel attach);

    void saveAttachToDownloads(AttachModel attach);

    void shareAttach(AttachModel attach);

    void firstSyncCalendarEvents();

}
