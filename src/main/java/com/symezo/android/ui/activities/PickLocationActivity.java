package com.symezo.android.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.symezo.android.R;
import com.symezo.android.api.models.AttachmentModel;
import com.symezo.android.managers.PermissionsManager;
import com.symezo.android.ui.adapters.GeocoderAdapter;
import com.symezo.android.ui.controllers.LocationController;
import com.symezo.android.ui.models.AddressModel;
import com.symezo.android.ui.models.AttachModel;
import com.symezo.android.ui.models.LocationModel;
import com.symezo.android.utils.GsonInstance;
import com.symezo.android.utils.KeyboardUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import timber.log.Timber;

/**
 * Map picker for a location attachment. The user places the marker by tapping the map, by the
 * my-location button or by an address found in the search box; Done returns the AddressModel
 * under RESULT_EXTRA (made by LocationController).
 */
public class PickLocationActivity extends BaseActivity implements OnMapReadyCallback,
        LocationController.ViewListener {

    public static final String TAG = PickLocationActivity.class.getSimpleName();

    private static final int REQUEST_LOCATION_PERMISSION = 13;

    private LocationController mController;
    /**
     * The address picked in the search box; cleared once the marker is moved on the map.
     */
    private AddressModel mSelectedAddress;

    public static Intent getIntent(Context context) {
        return new Intent(context, PickLocationActivity.class);
    }

    /**
     * Opens the picker on the location stored in the attachment.
     */
    public static Intent getIntent(Context context, AttachModel location) {
        Intent intent = getIntent(context);
        if (location != null && !TextUtils.isEmpty(location.getData())) {
            try {
                AttachmentModel.LocationData data = GsonInstance.get()
                        .fromJson(location.getData(), AttachmentModel.LocationData.class);
                intent.putExtra("EXTRA_LATITUDE", (double) data.location.latitude);
                intent.putExtra("EXTRA_LONGITUDE", (double) data.location.longitude);
            } catch (RuntimeException e) {
                Timber.e(e, "Can't read location attachment");
            }
        }
        return intent;
    }

    @Override
    protected void onCreateWithAccount(Bundle savedInstanceState) {
        // The app's themes have no action bar: a toolbar holds the search box and Done, and the
        // map fills R.id.container below it.
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(makeSearchView(actionBar.getThemedContext()));
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mapFragment)
                    .commit();
        }
        mapFragment.getMapAsync(this);
    }

    /**
     * Suggestions come from the geocoder; picking one moves the marker there.
     */
    private View makeSearchView(Context context) {
        final AutoCompleteTextView searchView = new AutoCompleteTextView(context);
        final GeocoderAdapter adapter = new GeocoderAdapter(context, 2130968710);
        searchView.setHint(2131296369);
        searchView.setSingleLine(true);
        searchView.setThreshold(3);
        searchView.setAdapter(adapter);
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressModel model = adapter.getItem(position);
                KeyboardUtil.hide(searchView);
                if (mController != null && model != null && model.address != null) {
                    mController.onPickAddress(new LatLng(model.address.getLatitude(),
                            model.address.getLongitude()), model.geofenceRadius);
                    // Set after the move, because moving the marker clears the selection.
                    mSelectedAddress = model;
                }
            }
        });
        return searchView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mController = new LocationController(this, map);
        mController.setModel(new LocationModel());
        mController.setViewListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra("EXTRA_LATITUDE")) {
            mController.setLocation(new LatLng(intent.getDoubleExtra("EXTRA_LATITUDE", 0),
                    intent.getDoubleExtra("EXTRA_LONGITUDE", 0)));
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mController.setMyLocationEnabled(true);
        } else {
            requestPermission(REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mController != null) {
            mController.onResume(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION && mController != null
                && PermissionsManager.verifyPermissions(grantResults)) {
            mController.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onTapMap(LatLng latLng) {
        mSelectedAddress = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reminder, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            if (mController != null) {
                mController.makeResult(mSelectedAddress);
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
