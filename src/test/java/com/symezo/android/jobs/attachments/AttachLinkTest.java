package com.symezo.android.jobs.attachments;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.jobs.checklists.CheckSteps;
import com.symezo.android.jobs.items.ItemSteps;
import com.symezo.android.ui.dialogs.AddLinkDialog;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import static com.symezo.android.jobs.attachments.AttachSteps.api;
import static org.junit.Assert.assertEquals;

/** J-ATT-6: links added to a check item from its details screen through the add-link dialog, edited and removed from the link row's menu, synced as link attachments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachLinkTest {
    // Stub backend for this test; each test gets its own instance.
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started fresh before every test.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        // Runs even after a failed test.
        server.stop();
    }

    @Test
    public void addLinksToCheckItem() throws Exception {
        // Signs up a new account through CheckSteps.signUpWithGdl and lands on the main screen.
        Activity main = CheckSteps.signUpWithGdl(server, "ann@example.com");
        // A list named Camping with items Tent and Stove; only Tent gets links.
        Activity list = CheckSteps.newGdl(main, "Camping", "Tent", "Stove");
        Activity details = CheckSteps.openDetails(list, "Tent");
        addLink(details, "Manual", "https://example.com/tent", false);   // cancelled: nothing added
        addLink(details, "Manual", "https://example.com/tent", true);
        addLink(details, "Shop", "https://example.com/shop", true);
        // The edit reopens the same dialog for Shop, which answer then fills with the new title
        // and URL.
        AttachSteps.rowMenu(details, "Shop", R.id.menu_edit);
        answer(details, "Store", "https://example.com/store", true);
        AttachSteps.rowMenu(details, "Manual", R.id.menu_remove);
        // Removal needs no dialog, so the test waits only for Manual's row to go.
        AppHost.settleUntil(() -> ItemSteps.rowOf(details, "Manual") == null);
        // Back to the list, which must be saved before the sync can send the links.
        details.onBackPressed();
        list = AppHost.settle();
        CheckSteps.save(list);
        AppManager.getInstance().getAccount().requestSync(0L);
        // The sync lands later, so the server's state is polled until it matches.
        AppHost.settleUntil(() -> "{Store=https://example.com/store}".equals(linksOnServer("Tent")));
        assertEquals("{Store=https://example.com/store}", linksOnServer("Tent"));
    }

    /** The link attachments of the item on the server, name to url. */
    private static String linksOnServer(String name) {
        // Stays -1 if no item matches, and the attachment lookup then runs with id -1.
        long id = -1;
        // Reads up to 500 updates; if several items share the name, the last one wins.
        for (ItemModel item : api().getUpdates(-1L, 500, 0).items) if (name.equals(item.name)) id = item.id;
        Map<String, String> links = new TreeMap<>();
        for (AttachmentModel a : api().getAttachmentsByItemIds(Collections.singletonList(String.valueOf(id)))) {
            // Only type 2 attachments are kept; their data is read as LinkData to get the URL.
            if (a.type == 2) links.put(a.name, a.data(AttachmentModel.LinkData.class).link.url);
        }
        return links.toString();
    }

    /** Taps the details' add-link row, fills the dialog, and answers it. */
    private static void addLink(Activity details, String title, String url, boolean ok) {
        // The details screen lists its rows in a RecyclerView; the add-link row is found by its
        // view type.
        RecyclerView props = (RecyclerView) details.findViewById(R.id.recycler);
        for (int i = 0; i < props.getAdapter().getItemCount(); i++) {
            int type = props.getAdapter().getItemViewType(i);
            // The first row of view type 7 or 9 is taken as the add-link row, and the loop stops
            // after clicking it.
            if (type == 7 || type == 9) {
                View row = CheckSteps.row(props, i);
                // A row's dataView takes the click when it has one; otherwise the whole row is
                // clicked.
                View tap = row.findViewById(R.id.dataView);
                (tap != null ? tap : row).performClick();
                break;
            }
        }
        answer(details, title, url, ok);
    }

    /** Fills the add-link dialog on screen, and answers it. */
    private static void answer(Activity details, String title, String url, boolean ok) {
        // Settling first lets the dialog opened by the click or the menu come up.
        AppHost.settle();
        // Throws or fails inside CheckSteps.dialog if no AddLinkDialog is showing; a missing
        // dialog stops the test here.
        AddLinkDialog dialog = CheckSteps.dialog(details, AddLinkDialog.class);
        dialog.editTitle.setText(title);
        dialog.editLink.setText(url);
        (ok ? dialog.btnPositive : dialog.btnNegative).performClick();
        // Settling afterwards lets the add, edit or cancel reach the details list before the next
        // step.
        AppHost.settle();
    }
}
