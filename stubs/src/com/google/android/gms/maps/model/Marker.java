// Stand-in for Play services maps' Marker (com.google.android.gms.maps.model), written from its
// callers LocationController and LocationModel. Not the published SDK.
package com.google.android.gms.maps.model;

/**
 * A marker placed on a map by GoogleMap.addMarker; its position can be moved.
 */
public final class Marker {
    private LatLng mPosition;
    private final boolean mDraggable;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mDraggable = options.isDraggable();
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public boolean isDraggable() {
        return mDraggable;
    }
}
