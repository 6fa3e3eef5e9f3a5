/*
 * Exercises the watch message path on the phone. Each watch message is fed straight to
 * DataLayerListenerService.onMessageReceived. receive() then runs every WearUtilityService intent
 * the listener started and waits for each one to stop itself before returning. Results are checked
 * in three places: the local store, the data items read out of the Wearable.DataApi item map, and
 * the activity on screen.
 */
package com.symezo.android.jobs.wear;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.symezo.android.AppHost;
import com.symezo.android.AppManager;
import com.symezo.android.db.Contract;
import com.symezo.android.ui.activities.ItemActivity;
import com.symezo.android.wear.DataLayerListenerService;
import com.symezo.android.wear.WearUtilityService;
import com.symezo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.symezo.android.jobs.sync.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J-WEAR-1: messages from the watch reach DataLayerListenerService, which routes them through
 * WearUtilityService: create notes, send a list, check a note off, open a note on the phone. The
 * wearable stand-in has no connected node, so the data items are stored and no message leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class}, qualifiers = "w411dp-h891dp")
public class WearDataPathTest {
    private StubServer server;
    // Built once per test after sign-in and kept here so receive() can hand it every message.
    private DataLayerListenerService listener;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void watchCreatesListsChecksAndOpensItems() {
        signedIn("ann@example.com");
        // Built only after signedIn, so the listener is created with the account already in place.
        listener = Robolectric.buildService(DataLayerListenerService.class).create().get();
        long inbox = AppManager.getInstance().getAccount().getInboxId();

        receive("/create/note/" + inbox, "Buy milk");
        receive("/create/note/" + inbox, "Call Bob");
        long milk = local("Buy milk").getAsLong(Contract.Items._ID);
        assertEquals(inbox, (long) local("Call Bob").getAsLong(Contract.Items.PARENT_ID));

        // A list request carries empty data; its answer is read back as the data item stored under
        // the same path.
        receive("/list/" + inbox, "");
        DataMap list = dataItem("/list/" + inbox).getDataMap();
        List<String> names = new ArrayList<>();
        // The items entry holds one DataMap per note. Names are collected first so that a failure
        // message shows every name that was present.
        for (DataMap item : (ArrayList<DataMap>) list.get("items")) names.add(String.valueOf(item.get("name")));
        assertTrue(names.toString(), names.contains("Buy milk") && names.contains("Call Bob"));

        receive("/check/" + milk, "true");
        assertEquals(1, (int) local("Buy milk").getAsInteger(Contract.Items.DONE));

        receive("/open/" + milk, "");
        // Settling after the open request must leave the item screen in front.
        Activity screen = AppHost.settle();
        assertTrue(AppHost.describe(screen), screen instanceof ItemActivity);

        // A note the phone doesn't hold: its data item carries no item, and no open happens.
        receive("/note/987654", "");
        assertNull(dataItem("/note/987654").getDataMap().get("item"));
        receive("/open/987654", "");
        // The open request for an id the phone lacks must leave the same activity in front as
        // before.
        assertEquals(screen, AppHost.settle());
    }

    /** The watch sends a message; the listener routes it and the utility service runs its intent. */
    private void receive(final String path, final String data) {
        // An anonymous MessageEvent supplying only the path, the data as UTF-8 bytes and a fixed
        // source node id; an empty string gives zero bytes of data.
        listener.onMessageReceived(new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getSourceNodeId() {
                return "watch";
            }
        });
        Intent intent;
        int startId = 0;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents for other services are skipped. Each WearUtilityService intent gets a
            // freshly built service and the next start id (1, 2, …), as the system would assign
            // them.
            if (!WearUtilityService.class.getName().equals(intent.getComponent().getClassName())) continue;
            // As Android runs an IntentService: the intent goes to its worker thread, which stops
            // the service when done.
            WearUtilityService service = Robolectric.buildService(WearUtilityService.class, intent).create().get();
            service.onStartCommand(intent, 0, ++startId);
            // Polls up to 400 times with 50 ms sleeps, about 20 seconds in all, until the service
            // reports it stopped itself. Each round idles the main looper so work posted there can
            // run. If the service never stops, the assertion after the loop names the path.
            for (int i = 0; i < 400 && !shadowOf(service).isStoppedBySelf(); i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                sleep(50);
            }
            assertTrue(path + " was not handled", shadowOf(service).isStoppedBySelf());
            // Completes the service lifecycle after stopSelf, as the system would.
            service.onDestroy();
        }
        // Lets activities or UI work started by the handled intents run before the caller asserts.
        AppHost.settle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it. Any later Thread.sleep then
            // throws at once, so the remaining polls run without waiting.
            Thread.currentThread().interrupt();
        }
    }

    private static DataItem dataItem(String path) {
        // Reads the private mItems map by reflection, keyed by data item path. If the path is
        // absent, the failure message lists every path present.
        Map<String, DataItem> items = ReflectionHelpers.getField(Wearable.DataApi, "mItems");
        DataItem item = items.get(path);
        assertNotNull("no data item " + path + " in " + items.keySet(), item);
        return item;
    }
}
