/*
 * Picks a file of exactly 25 MB and then a small text file into a new note on an unpaid account.
 * The big file must be refused, with limit notification 1003 posted, while the small file picked
 * after it is still attached. The check waits until both show up, since the limit check and the
 * attach finish only after settling.
 */
package com.symezo.android.jobs.attachments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.symezo.android.AppHost;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;

import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.symezo.android.jobs.checklists.CheckSteps.newNote;
import static com.symezo.android.jobs.checklists.CheckSteps.itemFragment;

/** The free-space limit: an unpaid account can't attach a file of 25 MB or more; the limit notification (1003) says so. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachLimitsTest {
    // Stub backend for this test; each test gets its own instance.
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started fresh before every test.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test.
        server.stop();
    }

    @Test
    public void fileOverTheLimitIsRefused() throws Exception {
        Activity item = newNote(signedIn(), "Backup");
        // The file lives in the app's cache directory, so no storage permission is needed to
        // create it.
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup.zip");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // 26214400 bytes is 25 × 1024 × 1024, exactly 25 MB; setLength grows the file without
            // writing its contents.
            out.setLength(26214400L);
        }
        // Chooser entry 3 takes the file's URI as its result data.
        result(item, choose(item, 3), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        result(item, choose(item, 3), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("notes.txt", 2000))));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for both the limit notification and a model holding one attachment.
        AppHost.settleUntil(() -> shadowOf(notifications).getNotification(1003) != null && itemFragment(item).getModel().getAttachments().size() == 1);
        assertNotNull(shadowOf(notifications).getNotification(1003));
        assertEquals(1, itemFragment(item).getModel().getAttachments().size());
        // The one kept is notes.txt: the big file was refused, and the refusal did not block the
        // pick that followed.
        assertEquals("notes.txt", itemFragment(item).getModel().getAttachments().get(0).getName());
    }
}
