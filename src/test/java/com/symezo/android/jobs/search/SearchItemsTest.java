/*
 * Checks search from the home screen, against a stub server that is started and stopped around
 * each test. The test signs in, writes three inbox notes and opens the search activity from the
 * menu. It drives the search through the query helper, which types the text, waits past the search
 * delay and returns a description of the screen. Three queries cover several matches, no match
 * (seen through the latest toast) and a single match, which opens the item screen. A sync from
 * another device and a back press then check that the opened screen stays on top and that back
 * returns to the same search.
 */
package com.symezo.android.jobs.search;

import android.app.Activity;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.ui.activities.SearchItemsActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-SRCH-1: search from the home screen's menu finds the notes whose text matches, says so when
 * nothing matches, and opens the one match there is, once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class SearchItemsTest {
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
    public void findsMatchesSaysNothingFoundAndOpensTheOnlyMatch() {
        Activity main = signedIn("ann@example.com");
        long inbox = AppManager.getInstance().getAccount().getInboxId();
        note("Milk", "2 litres", inbox);
        note("Oat milk", "for coffee", inbox);
        note("Bread", "rye", inbox);

        shadowOf(main).clickMenuItem(R.id.search);
        Activity search = AppHost.settle();
        assertTrue(AppHost.describe(search), search instanceof SearchItemsActivity);

        String screen = query(search, "milk");
        // The lower-case query must list both "Milk" and "Oat milk", so matching ignores case, and
        // it must leave out "Bread".
        assertTrue(screen, screen.contains("Oat milk") && screen.contains("Milk"));
        assertFalse(screen, screen.contains("Bread"));

        query(search, "zzz");
        // The no-match case is seen only through the latest toast, compared with the app's string
        // resource by its raw id.
        assertEquals(search.getString(2131296809), ShadowToast.getTextOfLatestToast());

        // Bread is the only matching note, so the search opens it on its own; settle returns the
        // item screen now on top.
        query(search, "bread");
        Activity opened = AppHost.settle();
        assertTrue(AppHost.describe(opened), opened instanceof ItemActivity);
        assertTrue(AppHost.describe(opened), AppHost.describe(opened).contains("rye"));
        // A sync while it is open changes the data: nothing more opens.
        seed(otherDevice(), "Tea", rootServerId(otherDevice(), "inbox"), false);
        Activity top = sync();
        assertSame(AppHost.describe(top), opened, top);
        // Back returns to the search, which stays.
        opened.onBackPressed();
        // settleUntil waits for the search to be on top again, and assertSame then proves it is
        // the same instance rather than a new search.
        Activity back = AppHost.settleUntil(() -> AppHost.top() == search);
        assertSame(AppHost.describe(back), search, back);
    }

    /** Types the query; the search runs 800 ms after the last key. */
    private static String query(Activity search, String text) {
        ((TextView) search.findViewById(R.id.queryView)).setText(text);
        try {
            // 1200 ms is 400 ms past the 800 ms delay, so the search has fired before settle runs;
            // an interrupt is flagged on the thread again rather than dropped.
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        AppHost.settle();
        // Returns the screen's description so callers can look for note titles in it.
        return AppHost.describe(search);
    }
}
