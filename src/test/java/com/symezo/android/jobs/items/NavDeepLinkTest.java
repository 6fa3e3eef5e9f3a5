package com.symezo.android.jobs.items;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.ItemModel;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.symezo.android.jobs.items.ItemJobFlow.*;
import static org.junit.Assert.*;
import static com.symezo.android.jobs.sync.JobSteps.local;

/** J-NAV-3: deep links and widget intents into the main screen; an unreadable item link falls back to the Inbox. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class NavDeepLinkTest {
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
    public void deepLinks() throws Exception {
        Activity main = signedIn();
        long inbox = rootServerId("inbox");
        seed("Milk", "2 litres", 0, inbox, false);
        seed("Call Bob", null, 0, inbox, true);
        main = sync();
        com.symezo.android.account.SymezoAccount account = AppManager.getInstance().getAccount();
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/lists")));
        assertEquals(account.getListsId(), section(AppHost.settle()));
        main.startActivity(new Intent(main, com.symezo.android.ui.activities.MainActivity.class)
                .putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", -10L));
        assertEquals(-10L, section(AppHost.settle()));
        ContentValues milk = local("Milk");
        main.startActivity(com.symezo.android.ui.activities.MainActivity.createIntent(main, milk.getAsLong("item_parent_id"),
                milk.getAsLong("_id"), "Milk", 0, milk.getAsInteger("item_color"), milk.getAsLong("item_parent_id"))
                .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        Activity item = AppHost.settle();
        assertEquals(com.symezo.android.ui.activities.ItemActivity.class, item.getClass());
        assertNotNull(findText(item.getWindow().getDecorView(), "2 litres"));
        item.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/settings")));
        assertEquals(com.symezo.android.ui.activities.SettingsActivity.class, AppHost.settle().getClass());
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/item_redirect?item_id=abc")));
        assertEquals(account.getInboxId(), section(AppHost.settle()));
    }

    private static long section(Activity main) {
        assertEquals(com.symezo.android.ui.activities.MainActivity.class, main.getClass());
        return fragment(main, R.id.container).getArguments().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA");
    }
}
