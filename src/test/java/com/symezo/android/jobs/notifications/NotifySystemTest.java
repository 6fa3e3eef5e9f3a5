package com.symezo.android.jobs.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.jobs.sharing.Users;
import com.symezo.android.ui.activities.StartProxyActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-NTF-4: after the first sync (which leaves no sync notification behind), a later sync that pulls two new
 * notes posts "refresh complete" under its one id, and tapping it opens the app through StartProxyActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class NotifySystemTest {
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
    public void syncCompleted() throws Exception {
        AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        assertNull(notifications.getNotification(1001));

        long inbox = Users.root(AppManager.getInstance().getApi(), "inbox");
        Users.create(AppManager.getInstance().getApi(), inbox, "Groceries", "Groceries", 0);
        Users.create(AppManager.getInstance().getApi(), inbox, "Trip", "Trip", 0);
        Users.sync();
        assertTrue(Users.localId("Groceries") > 0 && Users.localId("Trip") > 0);
        Notification done = notifications.getNotification(1001);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.refresh_complete),
                String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TITLE)));

        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(StartProxyActivity.class.getName(), tap.getComponent().getClassName());
        done.contentIntent.send();
        Activity opened = AppHost.settle();
        assertTrue(String.valueOf(opened), opened != null);
    }
}
