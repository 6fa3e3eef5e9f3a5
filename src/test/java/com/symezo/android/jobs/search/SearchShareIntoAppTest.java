/*
 * Checks sharing into the app from another app, under Robolectric, against a stub server that is
 * started and stopped around the test. A plain-text share starts while signed out, sign-up runs,
 * and after backing out of the main screen the share saves its note to the inbox. A second share
 * of two files, which the file helper writes to the external cache, must give a newer inbox note
 * with two attachment rows; the newest helper finds that note and the attachments helper counts
 * its rows. After a sync, the serverId helper maps the local note to its server id, so another
 * device can count the attachments stored there.
 */
package com.symezo.android.jobs.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.db.Contract;
import com.symezo.android.ui.activities.ExportActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J-EXP-1: another app shares text (while signed out), then several files, into the app (ExportActivity
 * through its SEND and SEND_MULTIPLE filters); each share becomes a note in the inbox, with the files
 * attached, and reaches the server on the next sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class SearchShareIntoAppTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharedTextAndFilesBecomeInboxNotes() throws Exception {
        // The text comes in while signed out: the share asks for sign-in, the first sync runs and opens
        // the main screen; back from it, the share takes the first sync's result and saves the note.
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Groceries").putExtra(Intent.EXTRA_TEXT, "  eggs, ham  ")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // settle returns the screen the share put on top, and the sign-up flow fills it.
        AuthFlow.signUp(AppHost.settle(), "ann@example.com", "secret1");
        Activity main = AppHost.settleUntil(() -> AppHost.top() instanceof MainActivity);
        long inbox = AppManager.getInstance().getAccount().getInboxId();
        main.onBackPressed();
        // Waits until local finds the shared note; the activity on top at that moment must be the
        // share activity.
        Activity shared = AppHost.settleUntil(() -> local("eggs, ham") != null);
        assertTrue(AppHost.describe(shared), shared instanceof ExportActivity);
        ContentValues text = local("eggs, ham");
        assertNotNull(text);
        assertEquals(inbox, (long) text.getAsLong(Contract.Items.PARENT_ID));
        assertTrue(text.getAsString(Contract.Items.CONTENT), text.getAsString(Contract.Items.CONTENT).contains("eggs, ham"));

        ArrayList<Uri> files = new ArrayList<>();
        files.add(file("receipt.jpg", 2048));
        files.add(file("plan.pdf", 4096));
        // The second share is started from the share activity itself, so it needs no new-task
        // flag.
        shared.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putExtra(Intent.EXTRA_TITLE, "Trip").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        AppHost.settle();
        long trip = newest(inbox);
        // The newest inbox row must have a larger id than the text note; e.g. if the text note is
        // 7, the file note must be 8 or more.
        assertTrue(trip > text.getAsLong(Contract.Items._ID));
        assertEquals(2, attachments(trip));

        sync();
        assertNotNull(onServer(otherDevice(), "eggs, ham"));
        // The files reach the server's storage and its attachment list with the note.
        assertEquals(2, otherDevice().getAttachmentsByItemIds(java.util.Collections.singletonList(
                String.valueOf(serverId(trip)))).size());
    }

    private static Uri file(String name, int size) throws IOException {
        // Writes size zero-valued bytes to a file in the external cache, e.g. 2048 for
        // receipt.jpg, and returns a file URI to it.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return Uri.fromFile(file);
    }

    private static long serverId(long localId) {
        // Reads the server id column of the local row; moveToFirst asserts that the row exists,
        // and finally closes the cursor even when that assertion fails.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contract.Items.CONTENT_URI, null,
                Contract.Items._ID + "=?", new String[]{String.valueOf(localId)}, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndex(Contract.Items.SERVER_ID));
        } finally {
            c.close();
        }
    }

    /** The last note saved in the list. */
    private static long newest(long parentId) {
        // Sorting by _ID descending makes the first row the one with the highest id under the
        // parent.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contract.Items.CONTENT_URI, null,
                Contract.Items.PARENT_ID + "=?", new String[]{String.valueOf(parentId)}, Contract.Items._ID + " DESC");
        try {
            assertTrue(c.moveToFirst());
            return c.getLong(c.getColumnIndex(Contract.Items._ID));
        } finally {
            c.close();
        }
    }

    private static int attachments(long itemId) {
        // Counts the attachment rows for the item, which is zero when there are none.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Contract.Attachments.CONTENT_URI, null,
                Contract.Attachments.ITEM_ID + "=?", new String[]{String.valueOf(itemId)}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
