// Stand-in for Play services maps' UiSettings (com.google.android.gms.maps), written from its
// caller LocationController. Not the published SDK.
package com.google.android.gms.maps;

/**
 * The map's control switches.
 */
public final class UiSettings {
    private boolean mMapToolbarEnabled = true;
    private boolean mMyLocationButtonEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mMapToolbarEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
