// Stand-in for Play services maps' CameraPosition (com.google.android.gms.maps.model), written from
// its caller LocationController (getCameraPosition().zoom). Not the published SDK.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks (target) and how close (zoom).
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
