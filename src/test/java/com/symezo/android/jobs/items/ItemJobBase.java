/*
 * Gives each subclass test a server started before it and stopped after it, run under Robolectric
 * with the account and sync shadows.
 */
package com.symezo.android.jobs.items;

import com.symezo.android.AppHost;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stand-in server around each J-ITEM-10..18 job test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class})
abstract class ItemJobBase {
    // Package-private so subclasses can use the server their test runs against.
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
