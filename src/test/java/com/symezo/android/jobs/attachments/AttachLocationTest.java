/*
 * Drives picking a location for a new note. A signed-in user opens the picker from the chooser
 * sheet and presses Done without a marker, which must add no attachment. Two simulated map taps
 * follow, then Done, save and sync; the server must then hold one location attachment at the
 * second tap's latitude. Its address comes from the Places shadow, which the Config puts in place
 * of Geocoder for the whole test. Each test gets a fresh StubServer from setUp, stopped again in
 * tearDown.
 */
package com.symezo.android.jobs.attachments;

import android.Manifest;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.symezo.android.AppHost;
import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.ui.activities.PickLocationActivity;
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

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.symezo.android.jobs.attachments.AttachSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.symezo.android.jobs.checklists.CheckSteps.newNote;
import static com.symezo.android.jobs.checklists.CheckSteps.itemFragment;
import static com.symezo.android.jobs.checklists.CheckSteps.save;

/** J-ATT-4: a location picked on the map stand-in, named by the geocoder, saved and synced. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Accounts.class, AppHost.Syncs.class, AttachLocationTest.Places.class}, qualifiers = "w411dp-h891dp")
public class AttachLocationTest {
    // The stub server the app's API calls reach.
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
    public void pickLocationOnMap() throws Exception {
        // Granted here because signedIn grants only storage and contacts permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity item = newNote(signedIn(), "Meet at");
        // Done before the map has a marker returns nothing.
        choose(item, 4);
        Activity picker = AppHost.settle();
        assertTrue(picker instanceof PickLocationActivity);
        // Done with no tap yet, so no marker exists.
        shadowOf(picker).clickMenuItem(R.id.action_done);
        // The picker must close and hand control back to the same note activity.
        assertTrue(AppHost.settle() == item);
        // Confirming without a marker must leave the note's attachment list empty.
        assertEquals(0, itemFragment(item).getModel().getAttachments().size());

        // Two taps: the marker moves to the second.
        choose(item, 4);
        picker = AppHost.settle();
        // Each tap goes straight to the map's click listener; the second tap must replace the
        // first marker rather than add one.
        tap(picker, new LatLng(48.8584, 2.2945));
        tap(picker, new LatLng(51.5237, -0.1585));
        shadowOf(picker).clickMenuItem(R.id.action_done);
        // Waits until the note is on top again, then checks that the returned activity is that
        // same note.
        assertTrue(AppHost.settleUntil(() -> AppHost.top() == item) == item);
        save(item);
        sync();

        List<AttachmentModel> onServer = attachmentsOnServer("Meet at");
        assertEquals(1, onServer.size());
        // Type 10 is also the type the seeded location attachment uses in AttachSteps.
        assertEquals(10, onServer.get(0).type);
        AttachmentModel.LocationData data = onServer.get(0).data(AttachmentModel.LocationData.class);
        // Only the second tap's latitude, within 1e-3, may reach the server.
        assertEquals(51.5237, data.location.latitude, 1e-3);
        // The address text doubles as the failure message, so a mismatch shows what was actually
        // saved.
        assertTrue(data.location.address, data.location.address.contains("221B Baker Street"));
    }

    /** A tap on the map stand-in, as the Maps SDK reports it to the map's click listener. */
    private static void tap(Activity picker, LatLng where) throws Exception {
        // The picker hosts its map fragment in R.id.container.
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) picker).getSupportFragmentManager().findFragmentById(R.id.container);
        // Reads private fields by reflection; if either field name changes, getDeclaredField
        // throws NoSuchFieldException and the test fails here.
        Field mapField = SupportMapFragment.class.getDeclaredField("mMap");
        mapField.setAccessible(true);
        Field listener = GoogleMap.class.getDeclaredField("mOnMapClickListener");
        listener.setAccessible(true);
        ((GoogleMap.OnMapClickListener) listener.get(mapField.get(fragment))).onMapClick(where);
    }

    /** The platform geocoder: one street address near the asked point. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores maxResults and always returns one address placed exactly at the asked point,
            // so the saved address text does not depend on the coordinates.
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "221B Baker Street, London");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }
}
