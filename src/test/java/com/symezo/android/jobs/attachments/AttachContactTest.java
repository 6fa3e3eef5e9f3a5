package com.symezo.android.jobs.attachments;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.symezo.android.AppHost;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertEquals;
import static com.symezo.android.jobs.checklists.CheckSteps.newNote;
import static com.symezo.android.jobs.checklists.CheckSteps.save;

/**
 * J-ATT-5: contacts picked from the address book become contact attachments, synced to the server;
 * J-ATT-7: a contact attachment opens in its dialog, to call, text or mail the person.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class AttachContactTest {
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
    public void attachContacts() throws Exception {
        Activity main = signedIn();
        // Registered before the note is opened, so the first pick already finds the provider.
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        Activity item = newNote(main, "Call list");
        // choose returns the intent the chooser entry launched, which lets the test answer it with
        // result.
        Intent pick = choose(item, 7);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The user backs out of the address book once.
        result(item, pick, Activity.RESULT_CANCELED, null);
        // Id 1 becomes Ann Lee and id 2 Bob Stone in AddressBook.query.
        for (long id : new long[]{1, 2}) {
            pick = choose(item, 7);
            // The returned URI has the path /contacts/<id>, which takes the first branch of
            // AddressBook.query.
            result(item, pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id))));
        }
        // Two attachments: the cancelled pick added none.
        attachments(item, 2);
        save(item);
        sync();

        // TreeMap orders entries by name, so the expected string does not depend on the server's
        // order.
        Map<String, String> onServer = new TreeMap<>();
        for (AttachmentModel a : attachmentsOnServer("Call list")) {
            // The test requires type 4 for every contact attachment.
            assertEquals(4, a.type);
            // The attachment's data is JSON; Gson reads it into ContactData to reach the phones
            // and e-mails.
            AttachmentModel.ContactData data = com.symezo.android.utils.GsonInstance.get().fromJson(a.data, AttachmentModel.ContactData.class);
            onServer.put(a.name, Arrays.toString(data.getExtra().phones) + " " + Arrays.toString(data.getExtra().emails));
        }
        // Bob has no phone, so his phones print as an empty array.
        assertEquals("{Ann Lee=[+44 20 7946 0000] [ann.lee@example.com], Bob Stone=[] [bob@example.com]}", onServer.toString());

        // J-ATT-7: the contact opens in its dialog, phones before e-mails; a phone offers a call or an SMS.
        AppHost.sOutside.clear();
        // Tapping Ann's row opens ContactDialog, found below by its TAG.
        tapRow(item, "Ann Lee");
        android.widget.ExpandableListView list = ((com.symezo.android.ui.dialogs.ContactDialog) ((android.support.v4.app.FragmentActivity) item)
                .getSupportFragmentManager().findFragmentByTag(com.symezo.android.ui.dialogs.ContactDialog.TAG)).listView;
        // Both groups are expanded so the flat positions are 0 phone header, 1 Ann's phone, 2
        // e-mail header, 3 Ann's e-mail.
        list.expandGroup(0);
        list.expandGroup(1);
        // Position 1 is the phone, position 3 the e-mail.
        list.performItemClick(list, 1, 0);
        list.performItemClick(list, 3, 0);
        AppHost.settle();
        // The phone click comes first, so its intent is at index 0 and the e-mail's at index 1.
        Intent call = AppHost.sOutside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, call.getAction());
        // The number appears percent-encoded: + as %2B and each space as %20.
        assertEquals("tel:%2B44%2020%207946%200000", ((Intent) call.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // The SMS option rides along as the chooser's first initial intent.
        assertEquals("smsto:%2B44%2020%207946%200000", ((Intent) call.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getDataString());
        assertEquals("ann.lee@example.com", AppHost.sOutside.get(1).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The system's contacts provider with two people: Ann (phone and e-mail), Bob (e-mail). */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Two kinds of query arrive: one for a contact by id, and one for its phones or
            // e-mails.
            String path = uri.getPath();
            if (path.startsWith("/contacts/")) {
                // The contact id is the last path segment, as in /contacts/2.
                long id = Long.parseLong(uri.getLastPathSegment());
                // Columns come from the caller's projection, so each row is filled by position and
                // assumes three columns in this order: id, name, then 1 for Ann and 0 for Bob.
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[]{id, id == 1 ? "Ann Lee" : "Bob Stone", id == 1 ? 1 : 0});
                return c;
            }
            // Phone and e-mail lookups are told apart from Ann's by a selection ending in "=1";
            // any other selection is taken as Bob.
            boolean ann = selection.endsWith("=1");
            MatrixCursor c = new MatrixCursor(projection);
            if (path.contains("phones")) {
                // Only Ann has a phone, so Bob's phone lookup yields an empty cursor.
                if (ann) c.addRow(new Object[]{"+44 20 7946 0000"});
            } else {
                c.addRow(new Object[]{ann ? "ann.lee@example.com" : "bob@example.com"});
            }
            return c;
        }

        /**
         * Returning true marks the provider as loaded; the write methods below do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
