/*
 * Tests the publish switches on a note's settings screen, reached through that note's toolbar
 * menu. Each tap on a switch row is settled and then checked against the server through the
 * signed-in user's API. Public access goes on, then downloading goes on with a link containing
 * "/p/" and the local row's item_publish_enabled set to "1", then public access goes off. Finally
 * the second note's publish state is read to show the switches changed only the opened note.
 */
package com.symezo.android.jobs.sharing;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.api.models.PublishModel;
import com.symezo.android.ui.activities.ItemSettingsActivity;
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
 * J-SHR-6: Ann opens the settings of a note from its menu, turns public access on, then downloading on,
 * then public access off again; each switch reaches the server's publish state of that note alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class SharePublishTest {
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
    public void publishSettings() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        SymezoApiImpl ann = AppManager.getInstance().getApi();
        long inbox = Users.root(ann, "inbox");
        ItemModel groceries = Users.create(ann, inbox, "Groceries", "Groceries", 0);
        ItemModel trip = Users.create(ann, inbox, "Trip", "Trip", 0);
        Users.sync();

        Activity item = Users.open(main, "Groceries");
        ((Toolbar) item.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_settings, 0);
        Activity settings = AppHost.settle();
        assertTrue(settings instanceof ItemSettingsActivity);

        // tap finds the view showing the label text and clicks its nearest clickable ancestor. It
        // returns false when nothing on screen shows the label.
        assertTrue(Users.tap(settings, settings.getString(R.string.item_settings_public_access)));
        AppHost.settle();
        assertTrue(ann.getPublishItem(groceries.id).toBlocking().single().enabled);
        assertTrue(Users.tap(settings, settings.getString(R.string.item_settings_public_downloading)));
        AppHost.settle();
        PublishModel published = ann.getPublishItem(groceries.id).toBlocking().single();
        assertTrue(published.enabled);
        assertTrue(published.link.contains("/p/"));
        // Read from the local database, so this checks the change reached local storage as well as
        // the server.
        assertEquals("1", Users.column("Groceries", "item_publish_enabled"));

        assertTrue(Users.tap(settings, settings.getString(R.string.item_settings_public_access)));
        AppHost.settle();
        assertFalse(ann.getPublishItem(groceries.id).toBlocking().single().enabled);
        // The second note was never opened, so its publish state must still be off.
        assertFalse(ann.getPublishItem(trip.id).toBlocking().single().enabled);
    }
}
