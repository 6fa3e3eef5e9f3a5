package com.symezo.android.jobs.notifications;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.os.Looper;

import com.symezo.android.AppHost;
import com.symezo.android.AuthFlow;
import com.symezo.android.R;
import com.symezo.android.service.ForegroundSyncService;
import com.symezo.android.ui.activities.FirstSyncActivity;
import com.symezo.android.ui.activities.MainActivity;
import com.symezo.android.ui.activities.StartProxyActivity;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-NTF-4: the first sync runs under the foreground service's progress notification (id 1001); the user
 * leaves the first-sync screen while it runs, so the app tells of the finished sync with a notification
 * under the same id, whose tap opens the app (StartProxyActivity, then the main screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
public class NotifySyncCompletedTest {
    private StubServer server;
    private Notification progress;
    private Activity leftScreen;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncCompletedNotification() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // As the first sync starts, the system runs the service the first-sync screen started, and the user presses Home.
        ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, new SyncStatusObserver() {
            @Override
            public void onStatusChanged(int which) {
                if (leftScreen != null || Looper.myLooper() != Looper.getMainLooper() || !(AppHost.top() instanceof FirstSyncActivity)) return;
                for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                    if (ForegroundSyncService.class.getName().equals(service.getComponent().getClassName())) {
                        Robolectric.buildService(ForegroundSyncService.class, service).create().startCommand(0, 1);
                    }
                }
                progress = notifications.getNotification(1001);
                // Held as Android holds a left screen until it is collected: a collected one's late sync result
                // cancels id 1001 (FirstSyncActivity.SyncSubscriber), so the outcome would hang on the JVM's GC.
                leftScreen = AppHost.top();
                AppHost.home();
            }
        });
        AuthFlow.signUp(AppHost.launch(), "ann@example.com", "secret1");

        assertEquals(app.getString(R.string.sync_notification_text), String.valueOf(progress.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        Notification done = notifications.getNotification(1001);
        assertEquals(app.getString(R.string.refresh_complete), String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(StartProxyActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());

        done.contentIntent.send();
        Activity main = AppHost.settle();
        assertTrue(AppHost.describe(main), main instanceof MainActivity);
    }
}
