/*
 * Lets the user pick a point on a Google map and returns it to the calling activity as an
 * AddressModel. The constructor registers this controller for map clicks and location updates. One
 * marker, kept in the LocationModel, is created on first use and moved after that. Live location
 * fixes move the marker only until it has been placed once. makeResult takes the marker position,
 * or else the last known location. It reverse-geocodes that point off the main thread unless the
 * caller already has an address, then finishes the activity with the result.
 */
package com.symezo.android.ui.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;

import com.symezo.android.App;
import com.symezo.android.ui.activities.BaseActivity;
import com.symezo.android.ui.models.AddressModel;
import com.symezo.android.ui.models.LocationModel;
import com.symezo.android.utils.GeocoderUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LocationController extends BaseController implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMyLocationButtonClickListener {

    private GoogleMap mMap;
    private ViewListener mListener;

    public LocationController(BaseActivity activity, GoogleMap map) {
        super(activity);

        mMap = map;
        // Click and long-click both place the marker at the tapped point, keeping the current
        // zoom.
        mMap.setOnMapLongClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {

                // Follows the user's fix at zoom 14 only until the marker has been placed once.
                // After that, fixes are only recorded, so they cannot override a point the user
                // chose.
                if (!getModel().isMarkerMoved()) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    makeMarker(latLng, 14);
                }

                // Stored on every update, so makeMarker() and makeResult can fall back to it.
                getModel().setMyLocation(location);
            }
        });
    }

    @Override
    public LocationModel getModel() {
        return (LocationModel) super.getModel();
    }

    public void setViewListener(ViewListener listener) {
        mListener = listener;
    }

    /**
     * Asks Google Play Services whether it is usable. On failure it shows the library's error
     * dialog, with 10006 as the request code.
     */
    public void onResume(Activity context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.showErrorDialogFragment(resultCode, context, 10006);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        makeMarker(latLng);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        makeMarker(latLng);
    }

    public void setLocation(LatLng latLng) {
        makeMarker(latLng, 14);
    }

    /**
     * Reuses the model's existing marker, or adds one draggable marker anchored at its centre. It
     * then moves the marker, records it and sets the moved flag, which stops the location listener
     * from moving it again. Finally it animates the camera and tells the view listener.
     */
    private void makeMarker(LatLng latLng, float zoom) {
        GoogleMap map = mMap;

        Marker marker = getModel().getMarker();
        if (marker == null) {
            MarkerOptions mo = new MarkerOptions()
                    .draggable(true)
                    .anchor(0.5f, 0.5f)
                    .position(latLng);

            marker = map.addMarker(mo);
        }
        marker.setPosition(latLng);

        getModel().setMarker(marker);
        getModel().setMarkerMoved(true);

        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        map.animateCamera(center);

        if (mListener != null) {
            mListener.onTapMap(latLng);
        }
    }

    private void makeMarker(LatLng latLng) {
        // Keeps the current camera zoom, so a tap does not change the zoom level.
        makeMarker(latLng, mMap.getCameraPosition().zoom);
    }

    private void makeMarker() {
        // Does nothing until at least one location fix has arrived.
        Location location = getModel().getMyLocation();
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            makeMarker(latLng);
        }
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {

    }

    @Override
    public void resetController() {

    }

    public void onSearch() {

    }

    public void onPickAddress(LatLng latLng, int defaultRadius) {
        makeMarker(latLng);
    }

    /**
     * If the activity is gone, nothing happens. If there is neither a marker nor a location fix,
     * the activity finishes with RESULT_CANCELED. A placed marker takes priority over the last
     * known location.
     */
    public void makeResult(AddressModel selectedModel) {
        final BaseActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Marker marker = getModel().getMarker();
        Location location = getModel().getMyLocation();
        if (marker == null && location == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }

        LatLng pos;
        if (marker != null) {
            pos = marker.getPosition();
        } else {
            pos = new LatLng(location.getLatitude(), location.getLongitude());
        }

        final LatLng lng = pos;

        Observable<AddressModel> observable;
        // With no caller-supplied address, it builds one from the coordinates. The coordinates are
        // set first and the geocoded text is added after. The Geocoder lookup blocks, so it runs
        // on the io scheduler.
        if (selectedModel == null) {
            observable = Observable.create(new Observable.OnSubscribe<AddressModel>() {
                @Override
                public void call(Subscriber<? super AddressModel> subscriber) {
                    AddressModel addressModel = new AddressModel();
                    addressModel.address = new Address(Locale.getDefault());
                    addressModel.address.setLatitude(lng.latitude);
                    addressModel.address.setLongitude(lng.longitude);

                    List<Address> addresses = GeocoderUtils.getAddressFromLocation(App.getContext(), lng.latitude, lng.longitude);

                    addressModel.text = GeocoderUtils.format(addresses, lng.latitude, lng.longitude);

                    subscriber.onNext(addressModel);
                    subscriber.onCompleted();
                }
            });
            observable = observable.subscribeOn(Schedulers.io());
        } else {
            observable = Observable.just(selectedModel);
        }

        observable.subscribe(new Action1<AddressModel>() {
            @Override
            public void call(AddressModel addressModel) {
                Intent intent = new Intent();
                // The address travels back to the caller under this extra key with RESULT_OK.
                intent.putExtra("com.symezo.android.Extra.RESULT_EXTRA", addressModel);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    /**
     * Turns the my-location layer and its button on or off together, and registers this controller
     * for button clicks.
     */
    public void setMyLocationEnabled(boolean enable) {
        mMap.setMyLocationEnabled(enable);
        mMap.getUiSettings().setMyLocationButtonEnabled(enable);
        mMap.setOnMyLocationButtonClickListener(this);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        makeMarker();
        return true;
    }

    /**
     * Called each time the marker is placed, with its new position.
     */
    public interface ViewListener {
        void onTapMap(LatLng latLng);
    }
}
