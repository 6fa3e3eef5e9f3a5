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

/** J-NAV-3: deep links and widget intents into the main screen. */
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
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/lists")));
        Activity lists = AppHost.settle();
        System.out.println(lists + " " + fragment(lists, R.id.container) + AppHost.describe(lists));
        Intent priorities = new Intent(main, com.symezo.android.ui.activities.MainActivity.class)
                .putExtra("com.symezo.android.Extra.ITEM_ID_EXTRA", -10L);
        main.startActivity(priorities);
        Activity prio = AppHost.settle();
        System.out.println(prio + " " + fragment(prio, R.id.container) + AppHost.describe(prio));
        ContentValues milk = local("Milk");
        Intent widget = com.symezo.android.ui.activities.MainActivity.createIntent(main, milk.getAsLong("item_parent_id"),
                milk.getAsLong("_id"), "Milk", 0, milk.getAsInteger("item_color"), milk.getAsLong("item_parent_id"))
                .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        main.startActivity(widget);
        Activity item = AppHost.settle();
        System.out.println(AppHost.describe(item));
        item.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/settings")));
        System.out.println(AppHost.describe(AppHost.settle()));
        item.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/item_redirect?item_id=abc")));
        Activity odd = AppHost.settle();
        System.out.println(odd + " " + fragment(odd, R.id.container) + AppHost.describe(odd));
    }
}
