package com.symezo.android.jobs.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.symezo.android.AppHost;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.api.SymezoApiImpl;
import com.symezo.android.api.models.ItemModel;
import com.symezo.android.service.AddToAccountService;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-SHR-8: Ann publishes a list of two notes; Bob opens its add-to-account link, first with a code that
 * no longer exists (an error, nothing added), then with the right one: the list and its notes are copied to
 * his account on the server and reach his device through sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class ShareAddToAccountTest {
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
    public void addsAPublishedListThroughItsLink() {
        Activity main = AuthFlow.signUp(AppHost.launch(), "bob@example.com", "secret2");
        SymezoApiImpl ann = Users.other("ann@example.com", "secret1");
        ItemModel recipes = Users.create(ann, Users.root(ann, "items"), "Recipes", "Recipes", 1);
        Users.create(ann, recipes.id, "Pancakes", "Pancakes", 0);
        Users.create(ann, recipes.id, "Soup", "Soup", 0);
        String link = ann.publishItem(recipes.id).toBlocking().single().link;
        String code = link.substring(link.lastIndexOf('/') + 1);

        open(main, "nosuchcode");
        assertEquals(main.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, Users.localId("Recipes"));

        open(main, code);
        assertEquals(main.getString(R.string.general_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(Users.localId("Recipes") > 0 && Users.localId("Pancakes") > 0 && Users.localId("Soup") > 0);
    }

    /** Opens the link as the browser hands it to the app, and runs the service the app starts, as Android does. */
    private static void open(Activity from, String code) {
        from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/add_to_account?code=" + code)));
        AppHost.settle();
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!AddToAccountService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(AddToAccountService.class, service).create().startCommand(0, 1);
        AppHost.settle();
    }
}
