/*
 * Pulls file metadata, MIME types and contact email rows out of Android content providers through
 * the ContentResolver. getFileInfo and its single-field siblings query a URI and swallow any read
 * error, returning defaults or whatever partial values they reached. The contact queries return
 * raw cursors sorted by address, or null without contacts permission, and the caller owns and must
 * close them. observableContacts and observableContact run the two filtered queries on the I/O
 * scheduler and hand the cursor to the main thread.
 */
package com.symezo.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.symezo.android.AppManager;
import com.symezo.android.managers.PermissionsManager;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContentResolverUtils {

    /**
     * Text fields default to empty strings and the numbers to 0, and each default stays whenever
     * its value cannot be read.
     */
    public static class FileInfo {
        public String name = "";
        public String type = "";
        public String ext = "";
        public int mediaType;
        public long length;
    }

    /**
     * Starts from the URI's last path segment as the name, then refines it by scheme: content URIs
     * are queried, file URIs are read from disk and by extension, and any other scheme keeps only
     * that name.
     */
    public static FileInfo getFileInfo(Context context, Uri returnUri) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.name = returnUri.getLastPathSegment();
        if ("content".equals(returnUri.getScheme())) {
            // The first query reads name and size from the OpenableColumns that openable providers
            // offer; it is kept apart from the MediaStore query below, so a failure there cannot
            // lose these values.
            Cursor returnCursor = context.getContentResolver().query(returnUri, null, null, null, null);
            if (returnCursor != null) {
                try {
                    if (returnCursor.moveToFirst()) {
                        fileInfo.name = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        fileInfo.length = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
                    }
                } catch (Exception e) {
                } finally {
                    returnCursor.close();
                }
            }
            // The second query reads MediaStore columns, which many providers lack;
            // getColumnIndexOrThrow then throws, the catch absorbs it, and type, ext and mediaType
            // keep whatever was set before the throw.
            returnCursor = context.getContentResolver().query(returnUri, null, null, null, null);
            if (returnCursor != null) {
                try {
                    if (returnCursor.moveToFirst()) {
                        fileInfo.type = returnCursor.getString(returnCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                        // getExtensionFromMimeType returns null for an unknown or null type, so
                        // ext can end up null rather than empty.
                        fileInfo.ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileInfo.type);
                        fileInfo.mediaType = returnCursor.getInt(returnCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
                    }
                } catch (Exception e) {
                } finally {
                    returnCursor.close();
                }
            }
        } else if ("file".equals(returnUri.getScheme())) {
            // For a file URI the name and length come from the file itself, and File.length()
            // gives 0 when it does not exist; the MIME type is guessed from the extension and is
            // null when that extension is unknown.
            File file = new File(returnUri.getPath());
            fileInfo.name = file.getName();
            fileInfo.length = file.length();
            fileInfo.ext = MimeTypeMap.getFileExtensionFromUrl(returnUri.toString());
            fileInfo.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileInfo.ext);
        }
        return fileInfo;
    }

    /**
     * Returns the provider's MIME_TYPE column, or null when the query yields no row, the column is
     * absent or the read fails.
     */
    public static String getFileType(Context context, Uri returnUri) {
        String type = null;
        Cursor returnCursor = context.getContentResolver().query(returnUri, null, null, null, null);
        if (returnCursor != null) {
            try {
                if (returnCursor.moveToFirst()) {
                    type = returnCursor.getString(returnCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                }
            } catch (Exception e) {
            } finally {
                returnCursor.close();
            }
        }
        return type;
    }

    /**
     * Returns MediaStore's ORIENTATION value, keeping 0 when the row or column is missing.
     */
    public static int getImageOrientation(Context context, Uri returnUri) {
        int orientation = 0;
        Cursor returnCursor = context.getContentResolver().query(returnUri, null, null, null, null);
        if (returnCursor != null) {
            try {
                if (returnCursor.moveToFirst()) {
                    orientation = returnCursor.getInt(returnCursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
                }
            } catch (Exception e) {
            } finally {
                returnCursor.close();
            }
        }
        return orientation;
    }

    /**
     * Lists every email data row with id, DATA4, display name, thumbnail and address, ordered by
     * address; returns null without contacts permission, else the resolver's cursor for the caller
     * to close.
     */
    public static Cursor getContacts() {
        return !PermissionsManager.canReadContacts() ? null :
                AppManager.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.CommonDataKinds.Email.DATA4,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI,
                                ContactsContract.CommonDataKinds.Email.DATA1
                        }, null, null, ContactsContract.CommonDataKinds.Email.DATA1);
    }

    /**
     * Same rows filtered to addresses containing constraint anywhere; the constraint is bound as
     * an argument wrapped in % wildcards, so "ann" matches any address containing those three
     * letters.
     */
    public static Cursor getContacts(String constraint) {
        return !PermissionsManager.canReadContacts() ? null :
                AppManager.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.CommonDataKinds.Email.DATA4,
                                ContactsContract.Contacts.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI,
                                ContactsContract.CommonDataKinds.Email.DATA1
                        }, ContactsContract.CommonDataKinds.Email.DATA1 + " LIKE ?", new String[]{"%" + constraint + "%"}, ContactsContract.CommonDataKinds.Email.DATA1);
    }

    /**
     * Matches constraint anywhere in DATA1, DATA4 or the display name ignoring case, and drops
     * rows whose address is in exclude. The exclude values are written into the selection text,
     * while the three LIKE patterns are bound arguments.
     */
    public static Cursor getContacts(String constraint, final Collection<String> exclude) {
        if (!PermissionsManager.canReadContacts())
            return null;
        String query = "%" + constraint + "%";
        StringBuilder emailsBuilder = new StringBuilder();
        // Builds a comma-separated list of quoted literals, so the values a'b and c give
        // 'a''b','c'.
        Iterator<String> it = exclude.iterator();
        // quotes are doubled so each value stays a single SQL literal
        if (it.hasNext()) {
            emailsBuilder.append("'" + String.valueOf(it.next()).replace("'", "''") + "'");
            while (it.hasNext()) {
                emailsBuilder.append(",").append("'" + String.valueOf(it.next()).replace("'", "''") + "'");
            }
        }
        return AppManager.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.CommonDataKinds.Email.DATA4,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI,
                        ContactsContract.CommonDataKinds.Email.DATA1,
                        ContactsContract.CommonDataKinds.Email.DATA4,
                        ContactsContract.Contacts.DISPLAY_NAME,
                },
                String.format(
                        "(%s LIKE ? COLLATE NOCASE OR %s LIKE ? COLLATE NOCASE OR " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? COLLATE NOCASE)" +
                                " AND " + ContactsContract.CommonDataKinds.Email.DATA1 + " NOT IN(%s)",
                        ContactsContract.CommonDataKinds.Email.DATA1,
                        ContactsContract.CommonDataKinds.Email.DATA4,
                        emailsBuilder.toString()),
                new String[]{query, query, query}, ContactsContract.CommonDataKinds.Email.DATA1);
    }

    /**
     * Same filter as the three-argument getContacts, but the constraint is bound without %
     * wildcards, so it must match a whole field ignoring case; LIMIT 1 appended to the sort order
     * keeps only the first row by address.
     */
    public static Cursor getContact(String constraint, final Collection<String> exclude) {
        if (!PermissionsManager.canReadContacts())
            return null;
        StringBuilder emailsBuilder = new StringBuilder();
        Iterator<String> it = exclude.iterator();
        // quotes are doubled so each value stays a single SQL literal
        if (it.hasNext()) {
            emailsBuilder.append("'" + String.valueOf(it.next()).replace("'", "''") + "'");
            while (it.hasNext()) {
                emailsBuilder.append(",").append("'" + String.valueOf(it.next()).replace("'", "''") + "'");
            }
        }
        return AppManager.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.CommonDataKinds.Email.DATA4,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI,
                        ContactsContract.CommonDataKinds.Email.DATA1
                },
                String.format(
                        "(%s LIKE ? COLLATE NOCASE OR %s LIKE ? COLLATE NOCASE OR " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? COLLATE NOCASE)" +
                                " AND " + ContactsContract.CommonDataKinds.Email.DATA1 + " NOT IN(%s)",
                        ContactsContract.CommonDataKinds.Email.DATA1,
                        ContactsContract.CommonDataKinds.Email.DATA4,
                        emailsBuilder.toString()),
                new String[]{constraint, constraint, constraint}, ContactsContract.CommonDataKinds.Email.DATA1 + " LIMIT 1");
    }

    /**
     * Defers the query until subscription, runs it on the I/O scheduler, delivers its one cursor
     * (null without permission) on the main thread and then completes; the subscriber owns the
     * cursor.
     */
    public static Observable<Cursor> observableContacts(String constraint, Collection<String> exclude){
        return Observable.create(new Observable.OnSubscribe<Cursor>() {
                @Override
                public void call(Subscriber<? super Cursor> subscriber) {
                    Cursor result = getContacts(constraint, exclude);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Works like observableContacts but runs the single-row getContact query.
     */
    public static Observable<Cursor> observableContact(String constraint, Collection<String> exclude){
        return Observable.create(new Observable.OnSubscribe<Cursor>() {
            @Override
            public void call(Subscriber<? super Cursor> subscriber) {
                Cursor result = getContact(constraint, exclude);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
