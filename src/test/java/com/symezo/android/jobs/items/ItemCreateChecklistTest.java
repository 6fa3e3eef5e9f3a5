/*
 * Creates a checklist named Packing from the add button of the home screen, which opens the item
 * editor. It types Passport into the empty first row and leaves with back. After a sync, Packing's
 * local item_type must be 2. Passport must be its child both by local row id and by server id.
 */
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

/** J-ITEM-5: a new checklist from the add button, with its first row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemCreateChecklistTest {
    private StubServer server;

    // Each test gets a server started here and stopped in tearDown.
    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void createChecklist() throws Exception {
        Activity main = signedIn();
        fab(main, "Checklist");
        View dlg = dialog(main);
        ((TextView) dlg.findViewById(R.id.edit_content)).setText("Packing");
        // Confirming the name dialog opens the editor of the new checklist, which the next lines
        // check.
        dlg.findViewById(R.id.okTextView).performClick();
        Activity editor = AppHost.settle();
        assertEquals(com.symezo.android.ui.activities.ItemActivity.class, editor.getClass());
        // The first row is found as the empty EditText that has a hint.
        TextView row = (TextView) findHint(editor.getWindow().getDecorView());
        // Focusing, typing and then dropping focus follows what a user does, so any handling tied
        // to focus loss runs before back.
        row.requestFocus();
        row.setText("Passport");
        row.clearFocus();
        AppHost.settle();
        editor.onBackPressed();
        AppHost.settle();
        main = sync();
        // 2 is the item_type the test expects for a checklist.
        assertEquals(2, (int) local("Packing").getAsInteger("item_type"));
        // Passport's local parent id must equal Packing's local _id; the next line checks the same
        // link by server ids.
        assertEquals(local("Packing").getAsLong("_id"), local("Passport").getAsLong("item_parent_id"));
        assertEquals(onServer("Packing").id, onServer("Passport").parentId);
    }

    private static View findHint(View root) {
        // Unlike the other finders, this one does not check visibility; the first EditText found
        // depth-first with a hint and no text wins.
        if (root instanceof android.widget.EditText && ((TextView) root).getHint() != null && ((TextView) root).length() == 0) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findHint(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
