/*
 * Covers the Get free space screen reached from Settings. It checks that the invite link text
 * contains "/invite/" and that a share button exists for each network. A plain-text send target is
 * registered so the first network's button launches that app with the link. The second network,
 * with no app registered, opens the web share screen. Invites typed into the e-mail field reach
 * the server after sync. Once the invited user signs up and the app syncs again, a reopened screen
 * shows the earned space.
 */
package com.symezo.android.jobs.help;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.api.models.InviteModel;
import com.symezo.android.jobs.settings.SettingsUi;
import com.symezo.android.jobs.sharing.Users;
import com.symezo.android.ui.activities.GetFreeSpaceActivity;
import com.symezo.android.ui.activities.ShareWebActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-REF-1: Settings, profile card, Get free space: the invite link, its share buttons, and invites by e-mail sent
 * through sync; once Bob has joined and the app has synced, the screen shows the space his invite earned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class HelpFreeSpaceTest {
    // View ids of the link text, the e-mail field and the send button, used by number in
    // findViewById.
    private static final int LINK = 2131820971, EMAIL = 2131820759, SEND = 2131820821;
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
    public void inviteFriends() {
        Activity settings = SettingsUi.openSettings(AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1"));
        Activity space = SettingsUi.tapText(settings, "Get free space");
        assertTrue(space instanceof GetFreeSpaceActivity);
        String link = ((TextView) space.findViewById(LINK)).getText().toString();
        assertTrue(link.contains("/invite/"));

        // The share row offers each network; with Facebook on the device, its button shares the link there.
        for (String network : new String[]{"Facebook", "Twitter", "Google+"}) {
            assertNotNull(network, SettingsUi.find(space.getWindow().getDecorView(), network));
        }
        // Registers a resolver entry for ACTION_SEND with text/plain, so the app sees an installed
        // target for the first network only.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
        shadowOf(space.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        // sOutside records intents that leave the app; noting its size lets the test pick the
        // first intent started after the tap.
        int started = AppHost.sOutside.size();
        SettingsUi.tapText(space, "Facebook");
        AppHost.settleUntil(() -> AppHost.sOutside.size() > started);
        Intent shared = AppHost.sOutside.get(started);
        assertEquals("com.facebook.katana", shared.getComponent().getPackageName());
        // The shared text must be exactly the link shown on screen.
        assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));
        // Without a Twitter app, its button shares through the web page.
        SettingsUi.tapText(space, "Twitter");
        // settleUntil returns the top activity once the web share screen is on top.
        Activity web = AppHost.settleUntil(() -> AppHost.top() instanceof ShareWebActivity);
        assertTrue(AppHost.describe(web), web instanceof ShareWebActivity);
        web.onBackPressed();
        AppHost.settle();

        ((TextView) space.findViewById(EMAIL)).setText("bob");
        // An incomplete address such as "bob" keeps the send button disabled.
        assertFalse(space.findViewById(SEND).isEnabled());
        send(space, "bob@example.com");
        send(space, "cy@example.com");

        com.symezo.android.jobs.sync.JobSteps.sync();
        Set<String> invited = new HashSet<>();
        // After sync, invites are read directly from the server API, not from the screen.
        for (InviteModel invite : AppManager.getInstance().getApi().getInvites()) invited.add(invite.invitedEmail);
        assertTrue(invited.toString(), invited.contains("bob@example.com") && invited.contains("cy@example.com"));

        Users.other("bob@example.com", "secret2"); // Bob signs up on his phone
        com.symezo.android.jobs.sync.JobSteps.sync();
        space.onBackPressed();
        // Backing out and reopening the screen makes it load fresh data after the sync.
        Activity again = SettingsUi.tapText(AppHost.settle(), "Get free space");
        // Polls until the screen dump contains ": +100 MB", and then asserts it so a timeout shows
        // the dump.
        AppHost.settleUntil(() -> AppHost.describe(again).contains(": +100 MB"));
        assertTrue(AppHost.describe(again), AppHost.describe(again).contains(": +100 MB"));
    }

    // Types the address, taps send and settles, so each invite is queued before the next one.
    private static void send(Activity space, String email) {
        ((TextView) space.findViewById(EMAIL)).setText(email);
        space.findViewById(SEND).performClick();
        AppHost.settle();
    }
}
