package com.symezo.android.jobs.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.account.SymezoAccount;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.api.models.UserModel;
import com.symezo.android.db.Contract;
import com.symezo.android.ui.activities.AuthActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.fragments.HomeScreenItemListFragment;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J-AUTH-1, sign-up: from the launcher through the sign-up form and the first sync to the Inbox. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class AuthSignUpTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void signUpStoresTheAccountSyncsAndOpensTheInbox() {
        Activity auth = AppHost.launch();
        assertTrue(auth instanceof AuthActivity);

        // A mistake the form checks: no domain in the e-mail and a short password. Nothing is sent.
        Activity form = AuthFlow.signUp(auth, "ann@example", "12345");
        assertSame(auth, form);
        assertEquals(auth.getString(R.string.err_invalid_email), AuthSteps.text(form, R.id.email_error));
        assertEquals(auth.getString(R.string.err_invalid_password), AuthSteps.text(form, R.id.password_error));

        Activity main = AuthSteps.submit(form, "ann@example.com", "secret1");
        assertTrue(String.valueOf(main), main instanceof MainActivity);

        // The account is stored and the first sync brought the roots down.
        SymezoAccount account = AppManager.getInstance().getAccount();
        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.symezo");
        assertEquals(1, accounts.length);
        assertEquals("ann@example.com", accounts[0].name);
        assertTrue(account.getInboxId() > 0);
        long inboxServerId = 0;
        for (ItemModel root : AppManager.getInstance().getApi().getRootItems()) {
            if ("inbox".equals(root.name)) inboxServerId = root.id;
        }
        try (Cursor c = main.getContentResolver().query(Contract.Items.CONTENT_URI, null,
                Contract.Items.SERVER_ID + "=?", new String[]{String.valueOf(inboxServerId)}, null)) {
            assertEquals(1, c.getCount());
        }

        // The main screen: the drawer with its sections, and the Inbox opened in the container.
        String drawer = AuthSteps.texts(main.findViewById(R.id.drawer_view));
        assertTrue(drawer, drawer.contains("ann@example.com") && drawer.contains("Priorities") && drawer.contains("Lists"));
        Fragment shown = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.navigation_fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof HomeScreenItemListFragment);
        assertEquals(account.getInboxId(), shown.getArguments().getLong("com.symezo.android.Extra.ITEM_ID_EXTRA"));

        // The server has the user: the same e-mail and password sign in to the same user id.
        UserModel user = AppManager.getInstance().getApi().signUserIn("ann@example.com", "secret1").toBlocking().single();
        assertEquals(account.getUserId(), (long) user.profile.id);
    }
}
