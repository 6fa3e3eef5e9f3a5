package com.symezo.android.jobs.attachments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.symezo.android.AppHost;
import com.symezo.android.ui.dialogs.ContactDialog;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J-ATT-7: a note from another device; its PDF downloads and opens in a viewer, its link in the
 * browser, its location in a maps app, its contact in the contact dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachViewTest {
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
    public void openEachKind() throws Exception {
        Activity main = signedIn();
        seedNoteFromAnotherDevice("Trip");
        Activity item = openFromHome(sync(), "Trip");
        System.out.println("PROBE " + AppHost.describe(item));
        AppHost.sOutside.clear();

        tapRow(item, "plan.pdf");
        System.out.println("PROBE toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + AppHost.describe(item));
        sleep(1500);
        AppHost.settle();
        System.out.println("PROBE toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + AppHost.describe(item));
        tapRow(item, "Tickets");
        tapRow(item, "Hotel");
        System.out.println("PROBE " + AppHost.sOutside);
        Intent viewer = AppHost.sOutside.get(0);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().toString(), viewer.getData().toString().startsWith("content://com.symezo.android.fileprovider/"));
        assertEquals(Intent.ACTION_VIEW, AppHost.sOutside.get(1).getAction());
        assertEquals("https://example.com/tickets", AppHost.sOutside.get(1).getDataString());
        assertTrue(AppHost.sOutside.get(2).getDataString().startsWith("geo:0,0?q=48.85"));

        tapRow(item, "Ann Lee");
        assertNotNull(((FragmentActivity) item).getSupportFragmentManager().findFragmentByTag(ContactDialog.TAG));
    }
}
