package com.symezo.android.jobs.items;

import android.app.Activity;
import android.widget.TextView;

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

/** J-ITEM-3: a new note from the home screen's add button, saved and synced. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemCreateNoteTest {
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
    public void createNote() throws Exception {
        Activity main = signedIn();
        Activity editor = fab(main, "New note");
        System.out.println(AppHost.describe(editor));
        ((TextView) editor.findViewById(R.id.contentView)).setText("Milk\n2 litres");
        editor.findViewById(R.id.title).performClick();
        main = sync();
        System.out.println(AppHost.describe(main));
        System.out.println(local("Milk"));
        System.out.println(onServer("Milk"));
    }
}
