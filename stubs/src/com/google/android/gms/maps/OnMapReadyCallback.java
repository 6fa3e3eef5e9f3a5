// Stand-in for Play services maps' OnMapReadyCallback (com.google.android.gms.maps): how a screen
// (PickLocationActivity) receives the GoogleMap that LocationController takes. Not the published
// SDK.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
