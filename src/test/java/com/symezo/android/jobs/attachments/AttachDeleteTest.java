package com.symezo.android.jobs.attachments;

import android.app.Activity;

import com.symezo.android.AppHost;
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
    public void deleteAttachments() throws Exception {
        Activity main = signedIn();
        seedNoteFromAnotherDevice("Trip");
        String pdfLink = attachmentsOnServer("Trip").get(0).data.replaceAll(".*\"link\":\"([^\"]+)\".*", "$1");
        Activity item = openFromHome(sync(), "Trip");
        // The user changes their mind once: the location stays.
        rowMenu(item, "Hotel", R.id.menu_remove);
        confirm(item, false);
        rowMenu(item, "plan.pdf", R.id.menu_remove);
        confirm(item, true);
        rowMenu(item, "Tickets", R.id.menu_remove);
        confirm(item, true);
        sync();

        List<String> left = new ArrayList<>();
        for (AttachmentModel a : attachmentsOnServer("Trip")) left.add(a.name);
        assertEquals("[Hotel]", left.toString());
        assertEquals(404, new OkHttpClient().newCall(new Request.Builder().url(pdfLink).build()).execute().code());
    }
}
