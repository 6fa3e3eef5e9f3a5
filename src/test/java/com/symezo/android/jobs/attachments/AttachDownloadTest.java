package com.symezo.android.jobs.attachments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.symezo.android.jobs.checklists.CheckSteps.itemFragment;

/**
 * J-ATT-9: a slow download is cancelled from its notification; the next one shows its progress dialog,
 * then completes with the saved note on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachDownloadTest {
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
    public void downloadThenCancel() throws Exception {
        Activity main = signedIn();
        seedNoteFromAnotherDevice("Trip");
        Activity item = openFromHome(sync(), "Trip");
        String link = attachmentsOnServer("Trip").get(0).data.replaceAll(".*\"link\":\"([^\"]+)\".*", "$1");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // A slow link: the download's notification offers Cancel, and the user takes it.
        server.setSlowBody(30000);
        tapRow(item, "plan.pdf");
        AppHost.settleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        android.app.Notification downloading = shadowOf(notifications).getAllNotifications().get(0);
        downloading.actions[0].actionIntent.send();
        // The download stops and its progress notification goes; at most the notice that it was cancelled stays.
        // Its end reaches the screen too (the toast that it was not downloaded): only then is the next tap a new one.
        String ended = item.getString(com.symezo.android.R.string.error_downloading_attachment);
        AppHost.settleUntil(() -> !AppManager.getInstance().getRemoteStorageManager().isDownloading(link)
                && cancelledOrNone(notifications) && ended.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(ended, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(AppManager.getInstance().getRemoteStorageManager().isDownloading(link));
        assertEquals(null, findText(item.getWindow().getDecorView(), "plan.pdf was saved to Downloads"));
        assertTrue(cancelledOrNone(notifications));

        // A slow network: the progress dialog, with its Cancel button, stays up while the file comes.
        server.setSlowBody(0);
        server.setDelay(5000);
        tapRow(item, "plan.pdf");
        assertTrue(AppManager.getInstance().getRemoteStorageManager().isDownloading(link));
        assertTrue(itemFragment(item).mProgressDialog.cancelView.getVisibility() == android.view.View.VISIBLE);
        AppHost.settleUntil(() -> findText(item.getWindow().getDecorView(), "plan.pdf was saved to Downloads") != null);
        assertNotNull(findText(item.getWindow().getDecorView(), "plan.pdf was saved to Downloads"));
        assertFalse(AppManager.getInstance().getRemoteStorageManager().isDownloading(link));
        // Seen in the app, the finished download's notification is taken away.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    private static boolean cancelledOrNone(NotificationManager notifications) {
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            if (!"Download of plan.pdf was cancelled".equals(String.valueOf(shadowOf(n).getContentText()))) return false;
        }
        return true;
    }
}
