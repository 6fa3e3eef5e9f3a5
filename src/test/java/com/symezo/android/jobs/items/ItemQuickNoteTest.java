/*
 * Checks that a file picked from the add button's File entry becomes one new Inbox note with one
 * attachment. The whole flow is driven through Robolectric's ShadowActivity. First the app's
 * storage explanation dialog is accepted. Next the runtime permission request is answered by
 * granting the named permissions and calling onRequestPermissionsResult. Finally the picker
 * request is answered with a file written to the cache directory. The copy runs off the main
 * thread, so the test waits for a row in the attachments table before counting.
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

/** J-ITEM-6: a file picked from the add button becomes a new Inbox note; storage permission is asked first. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class ItemQuickNoteTest {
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
    public void quickFileNote() throws Exception {
        Activity main = signedIn();
        fab(main, "File");
        dialog(main).findViewById(R.id.btn_allow).performClick();   // the storage explanation comes first
        AppHost.settle();
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(main);
        // The first activity started for a result is the system permission request, identified by
        // its action string.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.intent.getAction());
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Grants exactly the permissions the app asked for, then delivers the result by hand; the
        // new int array holds zeros, which is PackageManager.PERMISSION_GRANTED for every name.
        org.robolectric.Shadows.shadowOf(main.getApplication()).grantPermissions(names);
        main.onRequestPermissionsResult(asked.requestCode, names, new int[names.length]);
        // The picker intent is started only after the permission result is handled, so the test
        // waits for a second pending request.
        AppHost.settleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        java.io.File file = new java.io.File(main.getCacheDir(), "receipt.txt");
        java.nio.file.Files.write(file.toPath(), "2 litres of milk".getBytes());
        // Answers the picker with the file's Uri as the intent data; the file contents only give
        // the copy some bytes to read.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        android.content.ContentResolver resolver = main.getContentResolver();
        main = AppHost.settleUntil(() -> {   // the picked file is copied on an io thread
            try (android.database.Cursor rows = resolver.query(com.symezo.android.db.Contract.Attachments.CONTENT_URI, null, null, null, null)) {
                return rows.getCount() == 1;
            }
        });
        // Only type 0 rows under the account's Inbox id are counted, so items in other sections do
        // not affect the expected count of one.
        android.database.Cursor c = main.getContentResolver().query(com.symezo.android.db.Contract.Items.CONTENT_URI, null,
                "item_parent_id=? AND item_type=0", new String[]{String.valueOf(AppManager.getInstance().getAccount().getInboxId())}, null);
        assertEquals(1, c.getCount());
        c.close();
        // Counting again after the wait confirms exactly one attachment was made, not just that
        // one appeared.
        c = main.getContentResolver().query(com.symezo.android.db.Contract.Attachments.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
