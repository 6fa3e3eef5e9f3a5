/*
 * Tests the second share-sheet row, which sends a note to other apps. After the tap, the server
 * must show the opened note published and the other note not published. The last intent in
 * AppHost.sOutside must be a chooser whose wrapped send intent carries text with the note's server
 * link as its first URL span.
 */
package com.symezo.android.jobs.sharing;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J-SHR-3: Ann sends a note to other apps from the share sheet's "Send document": the note is published on
 * the server, and the system's chooser gets a text with its link; the other note stays unpublished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ShareSendTest {
    // Started in setUp and stopped in tearDown.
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
    public void sendsToOtherApps() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        SymezoApiImpl ann = AppManager.getInstance().getApi();
        long inbox = Users.root(ann, "inbox");
        ItemModel groceries = Users.create(ann, inbox, "Groceries", "Groceries", 0);
        ItemModel trip = Users.create(ann, inbox, "Trip", "Trip", 0);
        Users.sync();

        Activity item = Users.open(main, "Groceries");
        ((Toolbar) item.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        Users.sheet(item).getChildAt(1).performClick(); // "Send document"
        AppHost.settle();

        // The link is read back from the server, so the chooser text is compared with what was
        // actually published, not a fixed string.
        String link = ann.getPublishItem(groceries.id).toBlocking().single().link;
        assertTrue(ann.getPublishItem(groceries.id).toBlocking().single().enabled);
        assertFalse(ann.getPublishItem(trip.id).toBlocking().single().enabled);
        // The last entry of AppHost.sOutside is taken as the chooser; the action check below fails
        // if it is some other intent.
        Intent chooser = AppHost.sOutside.get(AppHost.sOutside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The cast requires styled text, so a plain String extra fails here. Index 0 takes the
        // first URL span, which must hold the link.
        Spanned text = (Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertEquals(link, text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
    }
}
