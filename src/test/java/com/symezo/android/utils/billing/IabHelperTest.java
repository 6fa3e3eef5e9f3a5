package com.symezo.android.utils.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.symezo.android.managers.SyncSubscriptionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * With no store billing service on the device, billing setup reports "unavailable", no purchase
 * can be read, and the sync's subscription check sends nothing to the server, so the app stays
 * unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    @Test
    public void withoutBillingServiceSetupIsUnavailableAndNothingIsOwned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        final List<IabResult> results = new ArrayList<>();
        IabHelper helper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                results.add(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        IabResult result = results.get(0);
        assertNotNull(result);
        assertTrue(result.isFailure());
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result.getResponse());
        assertFalse(helper.isSetupDone());
        try {
            helper.queryInventory(true, null);
            fail("an inventory was read without billing");
        } catch (IllegalStateException expected) {
            // no billing, no purchases
        }
        helper.dispose();

        // The sync's check of the premium subscriptions verifies no purchase with the server.
        final List<Object> events = new ArrayList<>();
        SyncSubscriptionHelper.newInstance(context).checkSubscriptions(new Observer<Object>() {
            @Override
            public void onCompleted() {
                events.add("completed");
            }

            @Override
            public void onError(Throwable e) {
                events.add(e);
            }

            @Override
            public void onNext(Object o) {
                events.add(o);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("nothing was verified: " + events, events.isEmpty());
    }
}
