/*
 * Checks that a referral deep link is stored once. The test starts the proxy activity with a
 * referral bundle holding a deep link, signs up, and reads the stored link from shared
 * preferences. Opening with a second link must leave the first one stored. The Available shadow
 * makes Play services report available, so the app processes the referral bundle.
 */
package com.symezo.android.jobs.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.symezo.android.AppHost;
import com.symezo.android.AuthFlow;
import com.symezo.android.jobs.settings.PlayServicesHost;
import com.symezo.android.ui.activities.StartProxyActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;

/**
 * J-REF-2: the app opened from an invite link keeps the link once (app invites stand-in); later
 * starts, with another link or none, leave it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class, PlayServicesHost.class, HelpReferralTest.Available.class},
        instrumentedPackages = "com.google.android.gms.common")
public class HelpReferralTest {
    private StubServer server;

    /** The device has Play services. */
    @Implements(GooglePlayServicesUtil.class)
    public static class Available {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Zero is the Play services success result.
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void referral() {
        // The link points at the stub server's invite path, so each test run uses its own server
        // address.
        String link = server.url() + "/invite/7";
        AuthFlow.signUp(open(link), "ann@example.com", "secret1");
        assertEquals(link, stored());
        // A second start with a different link must not overwrite the stored one.
        open(server.url() + "/invite/8");
        assertEquals(link, stored());
    }

    // Wraps the link in the referral bundle under the deep-link key and starts the proxy activity
    // as a new task with ACTION_VIEW. It then returns the activity left on top after settling.
    private static android.app.Activity open(String link) {
        Bundle referral = new Bundle();
        referral.putString("com.google.android.gms.appinvite.DEEP_LINK", link);
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), StartProxyActivity.class)
                .setAction(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE", referral));
        return AppHost.settle();
    }

    // Reads REFERRAL_LINK from the preferences file named after the package plus ".app_invite",
    // and returns null when nothing is stored.
    private static String stored() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + ".app_invite", Context.MODE_PRIVATE).getString("REFERRAL_LINK", null);
    }
}
