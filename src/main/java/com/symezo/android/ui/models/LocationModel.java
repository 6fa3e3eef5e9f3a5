/*
 * Holds the device location, a map marker and a flag for whether the marker was moved. It can be
 * observed by passing every observer call to an ObservableModelImpl built around this instance, so
 * observers receive this LocationModel as the changed model. The setters do not notify anyone; a
 * caller must call notifyChange after changing state.
 */
package com.symezo.android.ui.models;

import android.location.Location;

import com.symezo.android.ui.models.interfaces.ModelObserver;
import com.symezo.android.ui.models.interfaces.ObservableModel;
import com.google.android.gms.maps.model.Marker;

public class LocationModel implements ObservableModel {
    private Location mMyLocation;
    private Marker mMarker;
    private final ObservableModel mObservableDelegate = new ObservableModelImpl(this);
    private boolean mMarkerMoved;

    public LocationModel() {
    }

    public LocationModel(Location myLocation) {
        mMyLocation = myLocation;
    }

    public boolean isMarkerMoved() {
        return mMarkerMoved;
    }

    public void setMarkerMoved(boolean markerMoved) {
        mMarkerMoved = markerMoved;
    }

    public Location getMyLocation() {
        return mMyLocation;
    }

    public void setMyLocation(Location myLocation) {
        mMyLocation = myLocation;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void registerObserver(ModelObserver observer) {
        // The delegate calls the new observer back once with this model as soon as it is
        // registered.
        mObservableDelegate.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(ModelObserver observer) {
        mObservableDelegate.unregisterObserver(observer);
    }

    @Override
    public void unregisterAll() {
        mObservableDelegate.unregisterAll();
    }

    @Override
    public void notifyChange(int event, Object object) {
        mObservableDelegate.notifyChange(event, object);
    }

    @Override
    public void notifyChange(int event) {
        mObservableDelegate.notifyChange(event);
    }
}
