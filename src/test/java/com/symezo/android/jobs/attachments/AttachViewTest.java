package com.symezo.android.jobs.attachments;

import android.app.Activity;
import android.content.Intent;

import com.symezo.android.AppHost;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-ATT-7: a note from another device; its PDF downloads and opens in a viewer, its link in the
 * browser, its location in a maps app, its web page and the mail it came from in the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachViewTest {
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
    public void openEachKind() throws Exception {
        Activity main = signedIn();
        seedNoteFromAnotherDevice("Trip");
        String link = attachmentsOnServer("Trip").get(0).data.replaceAll(".*\"link\":\"([^\"]+)\".*", "$1");
        // A saved web page, and the mail that was forwarded to the inbox address (one recipient without an address).
        long trip = itemOnServer("Trip").id, now = System.currentTimeMillis();
        api().createNewAttachment(trip, "Museum page", 11, "{\"html\":\"<p>Open 9 to 5</p>\"}", 0, 0, now);
        api().createNewAttachment(trip, "Booking mail", 12, "{\"email_html\":{\"from\":{\"email\":\"hotel@example.com\"},"
                + "\"to\":[{\"email\":\"ann@example.com\"},{}],\"subject\":\"Booking\",\"html\":\"<p>Room 12</p>\"}}", 0, 0, now);
        Activity item = openFromHome(sync(), "Trip");
        // A maps app is installed.
        android.content.ComponentName maps = new android.content.ComponentName("com.example.maps", "com.example.maps.Maps");
        android.content.IntentFilter geo = new android.content.IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(item.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(item.getPackageManager()).addIntentFilterForActivity(maps, geo);
        AppHost.sOutside.clear();

        // The PDF downloads first (with its progress dialog), then opens in a viewer.
        tapRow(item, "plan.pdf");
        for (int i = 0; i < 100 && com.symezo.android.AppManager.getInstance().getRemoteStorageManager().isDownloading(link); i++) {
            sleep(100);
            AppHost.settle();
        }
        tapRow(item, "plan.pdf");
        tapRow(item, "Tickets");
        // The maps app is another app's: taken off before the host would start it here.
        View hotel = findText(item.getWindow().getDecorView(), "Hotel");
        while (!(hotel.getParent() instanceof android.support.v7.widget.RecyclerView)) hotel = (View) hotel.getParent();
        hotel.performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) item.findViewById(com.symezo.android.R.id.recycler_view);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        assertEquals(com.symezo.android.ui.activities.WebActivity.class, tapRow(AppHost.settle(), "Museum page").getClass());
        AppHost.top().finish();
        Activity mail = tapRow(AppHost.settle(), "Booking mail");
        assertEquals("hotel@example.com", ((com.symezo.android.ui.activities.EmailHtmlActivity) mail).emailFrom.getText().toString());
        assertEquals("ann@example.com", ((com.symezo.android.ui.activities.EmailHtmlActivity) mail).emailTo.getText().toString());
        Intent viewer = AppHost.sOutside.get(0);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getDataString(), viewer.getDataString().startsWith("content://com.symezo.android.fileprovider/"));
        assertEquals("https://example.com/tickets", AppHost.sOutside.get(AppHost.sOutside.size() - 1).getDataString());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:0,0?q=48.8"));

    }
}
