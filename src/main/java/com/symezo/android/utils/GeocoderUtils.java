/*
 * Geocoder lookups and the text shown for a place. Each lookup builds a Geocoder for the default
 * locale, asks for one address for coordinates or up to MAX_SEARCH_RESULTS for a query, and turns
 * a null result or a caught exception into an empty list. The format methods take that list, use
 * its first address and join its non-empty lines, and fall back to the coordinates when the list
 * or the lines are empty.
 */
package com.symezo.android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * android.location.Geocoder wrappers. They block (run them off the main thread) and give an
 * empty list when there is no geocoder or no network.
 */
public class GeocoderUtils {

    /**
     * Upper bound passed to getFromLocationName; the geocoder may return fewer.
     */
    private static final int MAX_SEARCH_RESULTS = 10;

    public static List<Address> getAddressFromLocation(Context context, double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return Collections.emptyList();
        }
        try {
            // Only one result is asked for, since format reads just the first address.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            return addresses != null ? addresses : Collections.<Address>emptyList();
        } catch (IOException | IllegalArgumentException e) {
            Timber.w(e, "getAddressFromLocation");
            return Collections.emptyList();
        }
    }

    public static List<Address> searchAddress(Context context, String query) {
        if (!Geocoder.isPresent()) {
            return Collections.emptyList();
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(query, MAX_SEARCH_RESULTS);
            return addresses != null ? addresses : Collections.<Address>emptyList();
        } catch (IOException | IllegalArgumentException e) {
            Timber.w(e, "searchAddress");
            return Collections.emptyList();
        }
    }

    /**
     * The first address found, or the coordinates when none was found.
     */
    public static String format(List<Address> addresses, double latitude, double longitude) {
        // An empty lookup still yields text: the coordinates.
        if (addresses == null || addresses.isEmpty()) {
            return formatLocation(latitude, longitude);
        }
        return format(addresses.get(0), latitude, longitude);
    }

    /**
     * The address lines joined by ", ", or "latitude, longitude" when the address has no lines.
     */
    public static String format(Address address, double latitude, double longitude) {
        List<String> lines = new ArrayList<>();
        if (address != null) {
            // The max index is inclusive, hence <=; it is -1 when the address has no lines, and
            // the loop then does not run.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                String line = address.getAddressLine(i);
                if (!TextUtils.isEmpty(line)) {
                    lines.add(line);
                }
            }
        }
        return lines.isEmpty() ? formatLocation(latitude, longitude) : TextUtils.join(", ", lines);
    }

    private static String formatLocation(double latitude, double longitude) {
        // Locale.US keeps the decimal point a dot, so the comma between the numbers stays
        // unambiguous: 48.8584, 2.2945 gives "48.858400, 2.294500".
        return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }
}
