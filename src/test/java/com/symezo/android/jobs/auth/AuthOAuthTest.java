/*
 * Checks that tapping the Facebook button on the auth screen loads the provider's authorize URL in
 * the screen's web view, with the app id, the e-mail scope and a redirect to the app's callback,
 * while the user stays unauthenticated on the auth activity. Each test gets its own server: setUp
 * starts it through AppHost and tearDown stops it. The test waits through AppHost.settleUntil with
 * the loaded helper, which reads the last URL that the Robolectric shadow of the web view
 * recorded.
 */
package com.symezo.android.jobs.auth;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.R;
import com.symezo.android.ui.activities.AuthActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-AUTH-1, OAuth: the chooser's Facebook button runs OAuth2Flow in the web view up to the
 * provider's page. The providers are sign-in services and are not rebuilt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class AuthOAuthTest {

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
    public void facebookOpensTheProviderPage() {
        Activity auth = AppHost.launch();
        auth.findViewById(R.id.auth_facebook).performClick();
        // Settles repeatedly until a URL has been loaded, because the flow reaches the provider
        // page only after asynchronous steps.
        AppHost.settleUntil(() -> loaded(auth) != null);

        // Facebook's authorize page, asking for the e-mail and redirecting to the app's callback.
        Uri page = Uri.parse(loaded(auth));
        assertEquals("www.facebook.com", page.getHost());
        assertEquals("/dialog/oauth", page.getPath());
        assertEquals(auth.getString(R.string.facebook_app_id), page.getQueryParameter("client_id"));
        assertEquals("email", page.getQueryParameter("scope"));
        assertTrue(page.getQueryParameter("redirect_uri").endsWith("/oauth/callback"));

        // The flow stops at the provider page, so the app is still on the auth activity and no
        // account is signed in.
        assertTrue(AppHost.top() instanceof AuthActivity);
        assertFalse(AppManager.getInstance().getAccount().isAuthenticated());
    }

    private static String loaded(Activity auth) {
        WebView web = auth.findViewById(R.id.web_view);
        // Gives null both when the web view is not in the layout yet and when it has loaded
        // nothing, so one wait condition covers both cases.
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }
}
