/*
 * Drives the contacts path of sharing end to end under Robolectric. A test content provider
 * registered under the contacts authority serves three fixed people. The share screen is reached
 * through the note's toolbar menu and bottom sheet, and READ_CONTACTS is first denied, then
 * granted. Contacts checked in the picker come back to the share screen, and a typed name is
 * resolved through the provider's exact lookup. The notes' shares are then read back from the
 * server through the signed-in user's API. setUp must start the server and register the provider
 * before the test body runs, and tearDown stops the server afterwards.
 */
package com.symezo.android.jobs.sharing;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.CollaborateModel;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.ui.activities.CollaborateActivity;
import com.symezo.android.ui.activities.ShareActivity;
import com.symezo.android.ui.models.InviteModel;
import com.symezo.android.ui.views.RecipientsView;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-SHR-5: from the share screen Ann picks collaborators from her contacts: without the contacts permission
 * the picker doesn't open (the app asks for it); once granted she checks Bob and Carol, and both get the note
 * on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ShareContactsTest {
    // Set in setUp and stopped in tearDown. The test body reaches the server only through the app
    // and its API.
    private StubServer server;

    /** The phone's contacts, as the system's contacts provider serves their e-mail rows. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection as its columns, so every column the app
            // asks for exists; the loop below fills each one or leaves it null.
            MatrixCursor c = new MatrixCursor(projection);
            // Each person is {id, name, address}. The third is never checked in the picker; it is
            // reached only by typing its name, so the lookup path is tested apart from the list
            // path.
            String[][] people = {{"1", "Bob", "bob@example.com"}, {"2", "Carol", "carol@example.com"}, {"3", "Dan", "dan@example.com"}};
            // Without a sort order ending in "LIMIT 1", every person is returned, which is how the
            // picker list gets all three. With it, only a whole, case-insensitive match on args[0]
            // survives: "dan" keeps row 3 alone, while "Da" keeps nothing.
            for (String[] p : people) {
                // The exact lookup (LIMIT 1) matches a name or e-mail as a whole.
                if (sortOrder != null && sortOrder.endsWith("LIMIT 1") && !p[1].equalsIgnoreCase(args[0]) && !p[2].equalsIgnoreCase(args[0])) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String col = projection[i];
                    row[i] = ContactsContract.Contacts._ID.equals(col) ? p[0] : ContactsContract.Contacts.DISPLAY_NAME.equals(col)
                            || ContactsContract.CommonDataKinds.Email.DATA4.equals(col) ? p[1] : ContactsContract.CommonDataKinds.Email.DATA1.equals(col) ? p[2] : null;
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * Only queries matter here; the provider reports no MIME type, and the write methods below
         * change nothing and report no row.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Queries the app sends to the contacts authority during the test reach PhoneContacts and
        // its three rows.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void picksFromContacts() {
        // The main user signs up through the app's screens. The two other addresses are registered
        // on the server through the API so they exist as accounts there; the test never acts as
        // them.
        Activity main = AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        Users.other("bob@example.com", "secret2");
        Users.other("carol@example.com", "secret3");
        SymezoApiImpl ann = AppManager.getInstance().getApi();
        long inbox = Users.root(ann, "inbox");
        ItemModel groceries = Users.create(ann, inbox, "Groceries", "Groceries", 0);
        Users.create(ann, inbox, "Trip", "Trip", 0);
        // The notes are created server-side and then synced in, because Users.open looks a note up
        // by name in the local database.
        Users.sync();

        Activity item = Users.open(main, "Groceries");
        ((Toolbar) item.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        // Child 0 of the share sheet is the row that opens the share screen.
        Users.sheet(item).getChildAt(0).performClick();
        Activity share = AppHost.settle();
        // Denied before the tap, so tapping Contacts must leave the share screen in front rather
        // than open the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(Users.tap(share, "Contacts"));
        assertTrue(AppHost.settle() instanceof ShareActivity); // asked for the permission instead

        // The same share activity object is tapped again, now with the permission granted, and
        // this time the picker must open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(Users.tap(share, "Contacts"));
        Activity contacts = AppHost.settle();
        // The actual front activity is passed as the failure message.
        assertTrue(String.valueOf(contacts), contacts instanceof CollaborateActivity);
        for (String email : new String[]{"bob@example.com", "carol@example.com"}) {
            // Each address is located in a picker row and that row's CheckBox is clicked. rowWith
            // throws when no row shows the address, so a missing contact fails here.
            Users.find(Users.rowWith(Users.find(contacts.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class), email), CheckBox.class).performClick();
        }
        shadowOf(contacts).clickMenuItem(R.id.action_invite);
        // Checked by identity: inviting must return to the very share activity that holds the
        // picked recipients.
        assertTrue(AppHost.settle() == share);
        // A typed name that ends with a space and matches one contact becomes that recipient.
        RecipientsView recipients = Users.find(share.getWindow().getDecorView(), RecipientsView.class);
        recipients.append("Dan ");
        // The app is run until the typed name has become a recipient. The assert below repeats the
        // check with the current set as its message, so a miss shows what was there.
        AppHost.settleUntil(() -> emails(recipients).contains("dan@example.com"));
        assertTrue(String.valueOf(emails(recipients)), emails(recipients).contains("dan@example.com"));
        shadowOf(share).clickMenuItem(R.id.menu_share);
        AppHost.settle();

        Set<String> with = new HashSet<>();
        // Shares are read from the server, not the screen. The set drops repeated addresses, so a
        // size of exactly 3 plus the three contains checks means those addresses and no others.
        for (CollaborateModel s : ann.getItemById(groceries.id).shares) with.add(s.recipientEmail);
        assertEquals(with.toString(), 3, with.size());
        assertTrue(with.contains("bob@example.com") && with.contains("carol@example.com") && with.contains("dan@example.com"));
    }

    // Gathers the address of every model in the recipients view into a set, so order and repeats
    // don't affect the contains checks.
    private static Set<String> emails(RecipientsView recipients) {
        Set<String> emails = new HashSet<>();
        for (InviteModel model : recipients.getModels()) emails.add(model.email);
        return emails;
    }
}
