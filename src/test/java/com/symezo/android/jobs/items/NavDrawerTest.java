package com.symezo.android.jobs.items;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.symezo.android.jobs.items.ItemJobFlow.*;
import static org.junit.Assert.assertEquals;

/** J-NAV-1: the drawer's sections, its header counts, and its way to the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class NavDrawerTest {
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
    public void drawer() {
        Activity main = signedIn();
        long inbox = rootServerId("inbox");
        seed("Milk", null, 0, inbox, false);
        seed("Bread", null, 0, inbox, true);
        main = sync();
        View drawer = main.findViewById(R.id.drawer_view);
        System.out.println(AppHost.describe(main));
        main = click(drawer, "Lists");
        System.out.println(fragment(main, R.id.navigation_fragment_container));
        main = click(drawer, "Trash");
        System.out.println(fragment(main, R.id.navigation_fragment_container));
        RecyclerView rows = (RecyclerView) drawer.findViewById(R.id.drawer_list);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppHost.settle();
        Activity settings = click(drawer, "Settings");
        System.out.println(AppHost.describe(settings));
    }
}
