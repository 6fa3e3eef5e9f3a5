/*
 * Removes two of a synced note's three attachments through each row's menu and its confirm, then
 * checks that sync removed them on the server and that the first attachment's stored file link now
 * answers 404. A refused confirm keeps the Hotel attachment, so only Hotel should remain. The test
 * waits with settleUntil because removal reaches the server only after the requested sync.
 */
package com.symezo.android.jobs.attachments;

import android.app.Activity;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertEquals;

/** J-ATT-10: attachments removed from their row's menu, after a confirm; sync deletes them on the server and in S3. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachDeleteTest {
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
    public void deleteAttachments() throws Exception {
        Activity main = signedIn();
        // The note exists on the server before this device syncs, so the device receives it
        // through sync.
        seedNoteFromAnotherDevice("Trip");
        // The regex keeps the value of the "link" key in the first attachment's JSON data; that
        // URL must stop answering once the delete syncs.
        String pdfLink = attachmentsOnServer("Trip").get(0).data.replaceAll(".*\"link\":\"([^\"]+)\".*", "$1");
        // sync returns the home screen, from which the note is opened.
        Activity item = openFromHome(sync(), "Trip");
        // The user changes their mind once: the location stays.
        rowMenu(item, "Hotel", R.id.menu_remove);
        confirm(item, false);
        rowMenu(item, "plan.pdf", R.id.menu_remove);
        confirm(item, true);
        rowMenu(item, "Tickets", R.id.menu_remove);
        confirm(item, true);
        // A sync right away, so the removals reach the server.
        AppManager.getInstance().getAccount().requestSync(0L);
        // Both conditions can lag the sync, so the test waits for both before asserting.
        AppHost.settleUntil(() -> "[Hotel]".equals(namesOnServer("Trip")) && status(pdfLink) == 404);
        assertEquals("[Hotel]", namesOnServer("Trip"));
        assertEquals(404, status(pdfLink));
    }

    private static int status(String url) throws Exception {
        // A plain GET on a new client; try-with-resources closes the response, and only the status
        // code is read.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code();
        }
    }

    // Server order is kept, as in "[Hotel]".
    private static String namesOnServer(String item) {
        List<String> names = new ArrayList<>();
        for (AttachmentModel a : attachmentsOnServer(item)) names.add(a.name);
        return names.toString();
    }
}
