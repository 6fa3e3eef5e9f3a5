/*
 * Checks notes created by an outside create-note intent, under Robolectric, against a stub server
 * that is started and stopped around the test. After signing in, the test sends two such intents
 * from the main screen, one with a subject and one without, and after each one expects the main
 * screen back on top. It then finds both notes locally, checks the first note's parent and
 * content, syncs, and looks both notes up from another device.
 */
package com.symezo.android.jobs.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.db.Contract;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J-EXP-2: the assistant's "create note" action saves each spoken note, with or without a subject,
 * to the inbox (named by its first line, as the other quick entries name theirs), closes, and the
 * notes reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class SearchVoiceNoteTest {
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
    public void spokenNotesLandInTheInbox() {
        Activity main = signedIn("ann@example.com");
        long inbox = AppManager.getInstance().getAccount().getInboxId();

        main.startActivity(new Intent("com.google.android.gms.actions.CREATE_NOTE").setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Shopping").putExtra(Intent.EXTRA_TEXT, "eggs and ham"));
        // settle must return main itself, so whatever handled the intent has already closed.
        assertEquals(main, AppHost.settle());
        main.startActivity(new Intent("com.google.android.gms.actions.CREATE_NOTE").setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "call the dentist"));
        assertEquals(main, AppHost.settle());

        // The note is looked up by its text, "eggs and ham", and not by the subject "Shopping".
        ContentValues shopping = local("eggs and ham");
        assertNotNull(shopping);
        assertEquals(inbox, (long) shopping.getAsLong(Contract.Items.PARENT_ID));
        assertTrue(shopping.getAsString(Contract.Items.CONTENT).contains("eggs and ham"));
        assertNotNull(local("call the dentist"));

        // One sync sends both notes, which are then looked up through another device's API.
        sync();
        assertNotNull(onServer(otherDevice(), "eggs and ham"));
        assertNotNull(onServer(otherDevice(), "call the dentist"));
    }
}
