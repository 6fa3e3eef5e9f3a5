// Stand-in for Play services maps' MarkerOptions (com.google.android.gms.maps.model), written from
// its caller LocationController.makeMarker. Not the published SDK.
package com.google.android.gms.maps.model;

/**
 * What a marker is made from: its position, whether it can be dragged and its anchor.
 */
public final class MarkerOptions {
    private LatLng mPosition;
    private boolean mDraggable;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }
}
