/*
 * Runs one ordered scenario against a StubServer on a free port, whose URL is published as the
 * symezo.server property. The scenario registers a user, signs in with the right and the wrong
 * password, then stores the account so later calls carry the token. It then finds the inbox root,
 * creates two items, and checks a full pull, a pull of only the changes after the returned
 * lastModified cursor, and a deletion in the next pull. Each pull's lastModified is the cursor for
 * the next one, so the steps must run in this order.
 */
package com.symezo.android.api;

import android.accounts.AccountManager;
import android.content.Intent;

import com.symezo.android.AppManager;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.api.models.SynchronizationModel;
import com.symezo.android.api.models.UserModel;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The app's own SymezoApiImpl against the stand-in server: sign up, sign in, push an item and pull
 * it back through /items/changes, then pull only what changed after the cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class SymezoApiImplTest {

    /**
     * A new server is started in setUp and stopped in tearDown for each test.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which url() then reports.
        mServer = StubServer.start(0);
        System.setProperty("symezo.server", mServer.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("symezo.server");
        mServer.stop();
    }

    @Test
    public void signsUpSignsInPushesAndPullsItems() {
        SymezoAccount account = AppManager.getInstance().getAccount();
        SymezoApiImpl api = SymezoApiImpl.getInstance(account);

        // toBlocking().single() waits for the Observable and fails unless it emits exactly one
        // value.
        UserModel signedUp = api.registerNewUser("ann@example.com", "secret1").toBlocking().single();
        assertTrue(signedUp.isNew);
        UserModel signedIn = api.signUserIn("ann@example.com", "secret1").toBlocking().single();
        // Signing in as the user just registered must return the same token that registration
        // gave.
        assertEquals(signedUp.userToken, signedIn.userToken);
        try {
            // The server rejects the wrong password with 403, and the client raises a
            // RetrofitError that carries the response.
            api.signUserIn("ann@example.com", "wrong").toBlocking().single();
            fail("a wrong password must not sign in");
        } catch (RetrofitError e) {
            assertEquals(403, e.getResponse().getStatus());
        }

        // Store the account the way the app does after sign-in, so every call carries the token.
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com");
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.symezo");
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, signedIn.userToken);
        intent.putExtra("com.symezo.android.USER_AUTH_TOKEN_EXTRA", signedIn.userToken);
        intent.putExtra("com.symezo.android.USER_EMAIL_EXTRA", "ann@example.com");
        // The user id extra is a string, so the numeric profile id is converted.
        intent.putExtra("com.symezo.android.USER_ID_EXTRA", String.valueOf(signedIn.profile.id));
        account.makeAccount(intent);

        // Stays 0 if no root item is named inbox, and the assertion below then fails.
        long inboxId = 0;
        for (ItemModel root : api.getRootItems()) {
            if ("inbox".equals(root.name)) inboxId = root.id;
        }
        assertTrue(inboxId > 0);

        long now = System.currentTimeMillis();
        // 0xffff0000 is opaque red in ARGB; the pull below returns it as "#FF0000".
        ItemModel milk = api.createItem("Milk", "2 litres", inboxId, now, 0, 1, 0, null, 0, now, 0, 0xffff0000, false, false);
        ItemModel bread = api.createItem("Bread", null, inboxId, now, 0, 2, 0, null, 0, now, 0, 0xff00ff00, false, false);

        // The first pull starts from cursor -1, so it must contain both new items.
        SynchronizationModel first = api.getUpdates(-1L, 100, 0);
        ItemModel pulled = find(first.items, milk.id);
        assertNotNull(pulled);
        assertEquals("2 litres", pulled.content);
        assertEquals(inboxId, pulled.parentId);
        assertEquals("#FF0000", pulled.color);
        assertNotNull(find(first.items, bread.id));
        assertTrue(first.lastModified > 0);

        // The key names one field of one item in bracket form; for item id 12 it would be
        // items[12][name].
        api.updateMultiple(Collections.singletonMap("items[" + milk.id + "][name]", "Oat milk"));
        // Only milk changed after the first cursor, so bread is absent and exactly one item comes
        // back.
        SynchronizationModel next = api.getUpdates(first.lastModified);
        assertEquals(1, next.items.length);
        assertEquals("Oat milk", next.items[0].name);

        // The next pull reports the deleted id as a string in its deleted array.
        api.deleteItem(bread.id, true);
        assertEquals(Collections.singletonList(String.valueOf(bread.id)),
                Arrays.asList(api.getUpdates(next.lastModified).deleted));
    }

    /**
     * Linear search that returns null when the id is absent, so assertNotNull gives a clear
     * failure.
     */
    private static ItemModel find(ItemModel[] items, long id) {
        for (ItemModel item : items) {
            if (item.id == id) return item;
        }
        return null;
    }
}
