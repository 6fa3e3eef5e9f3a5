/*
 * Collects diagnostic files for a support email. It dumps logcat to a text file and copies the
 * user's database file, both into a "debug" folder under the app cache. sendDatabase runs the
 * export and the log dump, each of which returns null on any failure, and attaches only the files
 * that exist as FileProvider content URIs. It then wraps everything in a chooser intent.
 */
package com.symezo.android.utils;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.symezo.android.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DebugUtils {

    /**
     * "logcat -d" prints the current log buffer and exits, so the read loop ends. Any exception,
     * including one while writing, discards the result and returns null. The process is destroyed
     * in every case.
     */
    public static File readLogs(long userId) {
        File sd = debugDir();
        File file = null;
        if (sd.canWrite()) {
            StringBuffer log = new StringBuffer();
            String lineSeparator = System.getProperty("line.separator");

            Process process = null;
            try {
                process = Runtime.getRuntime().exec("logcat -d");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                try {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        log.append(line);
                        log.append(lineSeparator);
                    }
                } finally {
                    bufferedReader.close();
                }

                // The name is per user, and FileWriter with append set to false replaces any
                // earlier dump.
                file = new File(sd.getPath() + File.separator + "logs_" + userId);
                FileWriter out = new FileWriter(file, false);
                try {
                    out.write(log.toString());
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                file = null;
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }

        return file;
    }

    /**
     * The attachment list may be empty if both steps failed, and the intent is still returned. The
     * FileProvider authority string must match a provider declared for the app, or getUriForFile
     * throws.
     */
    public static Intent sendDatabase(String emailBody, long userId) {
        File dbFile = exportDatabase(String.format("symezo_%s.db", userId));
        File logFile = readLogs(userId);

        ArrayList<Parcelable> uris = new ArrayList<>();
        if (dbFile != null) {
            uris.add(FileProvider.getUriForFile(App.getContext(), "com.symezo.android.fileprovider", dbFile));
        }
        if (logFile != null) {
            uris.add(FileProvider.getUriForFile(App.getContext(), "com.symezo.android.fileprovider", logFile));
        }

        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.setType("message/rfc822");
        // Lets the app chosen by the user read the content URIs, which are otherwise private to
        // this app.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Database for user:" + userId);
        i.putExtra(Intent.EXTRA_TEXT, emailBody);
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        Intent activityIntent = Intent.createChooser(i, null);
        // Needed when the caller starts the chooser from a Context that is not an Activity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return activityIntent;
    }

    /**
     * Copies the named database byte for byte with file channels, overwriting any earlier copy in
     * the debug folder. It returns null when the folder is not writable, the database does not
     * exist, or any I/O step throws.
     */
    private static File exportDatabase(String databaseName) {
        File file = null;
        try {
            File sd = debugDir();
            if (sd.canWrite()) {
                // Where the platform keeps this app's databases, for any user.
                File currentDB = App.getContext().getDatabasePath(databaseName);
                if (currentDB.exists()) {
                    file = new File(sd, databaseName);
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    try {
                        FileChannel dst = new FileOutputStream(file).getChannel();
                        try {
                            dst.transferFrom(src, 0, src.size());
                        } finally {
                            dst.close();
                        }
                    } finally {
                        src.close();
                    }
                }
            }
        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    /**
     * The app's own cache folder, shared only through the FileProvider, so other apps can read
     * these copies only when the send intent grants it.
     */
    private static File debugDir() {
        File dir = new File(App.getContext().getCacheDir(), "debug");
        // The result of mkdirs is ignored; callers check canWrite before using the folder.
        dir.mkdirs();
        return dir;
    }
}
