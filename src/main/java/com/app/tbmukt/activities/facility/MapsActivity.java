/*
 * Shows a map with the user's position and, when the "facility" extra names a stored facility, a
 * marker for that facility with its distance. onCreate asks for location permission, checks Play
 * Services and requests the map asynchronously, which sets mMap in onMapReady. Each onResume
 * builds and connects a new GoogleApiClient and checks GPS, and onPause stops updates and
 * disconnects it. Once connected, onConnected subscribes to location updates. The first fix that
 * arrives while the map exists draws the markers and then unsubscribes, so each resume draws one
 * fresh fix.
 */
package com.app.tbmukt.activities.facility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.app.tbmukt.R;
import com.app.tbmukt.adapter.FacilityInfoWindowAdapter;
import com.app.tbmukt.bean.Facility;
import com.app.tbmukt.component.MapWrapperLayout;
import com.app.tbmukt.location.GpsDialogActivity;
import com.app.tbmukt.realmbean.RealmFacility;
import com.app.tbmukt.util.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to checkLocationPermission's
     * request.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private static final String TAG = "Place API";
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private Marker mCurrLocationMarker;
    private LocationRequest mLocationRequest;
    /**
     * Filled by getSelectedFacility; only whether it ends up empty decides that method's return
     * value.
     */
    private List<Facility> arrSearlist = new ArrayList<>();
    /**
     * From the "facility" extra; it is null when the extra is absent.
     */
    private String facilityId;
    private MapWrapperLayout mapWrapperLayout;
    private Button gotolist;
    /**
     * Compared in onBackPressed; null when the launcher sent no "fromAct".
     */
    private String fromAct = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Intent intent = getIntent();
        fromAct = intent.getStringExtra("fromAct");
        facilityId = intent.getStringExtra("facility");
        mapWrapperLayout = findViewById(R.id.map_relative_layout);
        gotolist = findViewById(R.id.btnlist);
        // Runtime permission requests exist only from API 23; older versions grant it at install.
        if (Build.VERSION.SDK_INT >= 23) {
            checkLocationPermission();
        }
        if (!CheckGooglePlayServices()) {
            Utility.showToastMessage(this, "Google Play Services are not available");
            // finish() only schedules closing, so the map setup below still runs in this call.
            finish();
        } else {
            // The GPS check is left to onResume, which always follows.
            Log.d("onCreate", "Google Play Services available.");
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later; until then mMap is null, which onLocationChanged checks.
        mapFragment.getMapAsync(this);
        gotolist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                // Switches to the list screen with "map"="list" and closes this map so it is not
                // left behind.
                Intent intent = new Intent(MapsActivity.this, FacilityActivity.class);
                intent.putExtra("map", "list");
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Loads the facility whose id came in the "facility" extra. Every matching row, sorted by
     * name, overwrites the same Facility, so the last one wins, and the list gets that one
     * instance once per match. With no match, or no id, it returns null.
     */
    private Facility getSelectedFacility() {
        Realm realm = null;
        Facility facility = new Facility();
        if (arrSearlist == null)
            arrSearlist = new ArrayList<>();
        arrSearlist.clear();
        realm = Realm.getDefaultInstance();
        try {
            RealmResults facilRealm = null;
            facilRealm = realm.where(RealmFacility.class).
                    equalTo("id", facilityId).findAll().
                    sort("facilityName", Sort.ASCENDING);
            if (facilRealm != null && facilRealm.size() > 0) {
                for (Object realmObject : facilRealm) {
                    RealmFacility realmFacility = (RealmFacility) realmObject;
                    facility.setFacilityName(realmFacility.getFacilityName());
                    facility.setDoctorName(realmFacility.getContactPersonName());
                    facility.setMobile(realmFacility.getMobileno());
                    facility.setLatitutde(realmFacility.getLatitude());
                    facility.setLongitude(realmFacility.getLongitude());
                    facility.setAddress(realmFacility.getAddress());
                    facility.setDistrictId(realmFacility.getDistrictId());
                    facility.setUserType(realmFacility.getUserType());
                    facility.setDmcNames(realmFacility.getDmcLTDetails());
                    facility.setDmcNames(realmFacility.getDmcLTDetails());
                    facility.setContacts(realmFacility.getContactPerson());
                    arrSearlist.add(facility);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        // An empty list means no row matched facilityId, so null is returned instead of the blank
        // Facility.
        return arrSearlist.isEmpty() ? null : facility;
    }

    private boolean CheckGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS returns false. The error dialog is shown only for codes
        // the user can resolve.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        0).show();
            }
            return false;
        }
        return true;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // setMyLocationEnabled needs fine location permission, so on API 23+ it waits for a grant.
        // onRequestPermissionsResult enables it later if the grant arrives then.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }
        // Converts 59 dp to pixels for the wrapper's init, together with the ready map.
        mapWrapperLayout.init(googleMap, Utility.getPixelsFromDp(this, 59));
    }

    /**
     * connect() is asynchronous: onConnected or onConnectionFailed runs later with the result.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLocationRequest = new LocationRequest();
        // Asks for a fix every 1000 ms at balanced power accuracy.
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Without fine permission no updates are requested, so onLocationChanged does not run for
        // this connection.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        // Until onMapReady runs there is no map to draw on; the subscription stays, so a later fix
        // draws.
        if (mMap == null) {
            return;
        }
        mLocationRequest.setInterval(100000);
        mLocationRequest.setFastestInterval(100000);
        // Removes the previous "Current Position" marker so only one is on the map.
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Any extra, even just "fromAct", triggers the facility lookup. getSelectedFacility returns
        // null when no facility has the id, and then no facility marker is drawn.
        if (getIntent().getExtras() != null) {
            Facility facility = getSelectedFacility();
            if (facility != null) {
                if (Utility.isValidString(String.valueOf(facility.getLatitutde())) && Utility.isValidString(String.valueOf(facility.getLongitude()))) {
                    facility.getLatitutde();
                    facility.getLongitude();
                }
                Location toLocation = new Location("Facility");
                toLocation.setLatitude(facility.getLatitutde());
                toLocation.setLongitude(facility.getLongitude());
                // distanceTo gives metres and 0.001 turns them into km. For example, 12,400 m
                // gives 12.4, which rounds to 12.
                float distance = toLocation.distanceTo(location) * 0.001F;
                int iDis = Math.round(distance);
                facility.setDistance(iDis);
                drawMarker(facility);
            }
        }
        // The user's marker is added after the facility marker.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Position");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
        mCurrLocationMarker = mMap.addMarker(markerOptions);
        // newLatLng keeps the current zoom, so after drawMarker zooms to 8 on the facility, this
        // pans to the user at zoom 8.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        if (mGoogleApiClient != null) {
            // Unsubscribes after the first drawn fix. The next onResume builds a new client, which
            // subscribes again.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Returns true when fine location is already granted. Otherwise it requests it and returns
     * false, and the answer arrives in onRequestPermissionsResult. Both branches send the same
     * request.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // A client is built here only if onResume has not built one yet.
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }

                        mMap.setMyLocationEnabled(true);
                    }
                } else {
                    // Any denial, or an empty result array, only shows a toast.
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    /**
     * Adds a blue marker for the facility, titled by its name or "Health Facility", with the user
     * type as snippet. The Facility is stored as the marker's tag. The camera is zoomed to 8 on
     * it.
     */
    private void drawMarker(Facility mFacility) {
        Marker myMapMarker;
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(mFacility.getLatitutde(), mFacility.getLongitude()));
        if (Utility.isValidString(mFacility.getFacilityName())) {
            markerOptions.title(mFacility.getFacilityName());
        } else {
            markerOptions.title("Health Facility");
        }
        markerOptions.snippet(mFacility.getUserType());
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
        myMapMarker = mMap.addMarker(markerOptions);
        myMapMarker.setTag(mFacility);
        myMapMarker.hideInfoWindow();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFacility.getLatitutde(), mFacility.getLongitude()), 8));
        // The info window adapter applies to the whole map and is built around this one facility,
        // so a later call replaces it.
        mMap.setInfoWindowAdapter(new FacilityInfoWindowAdapter(mFacility, this, mapWrapperLayout));

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // A click on the info window just closes it.
                marker.hideInfoWindow();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first one included, after onPause has released the previous
        // client. The GPS check runs here, so coming back from settings checks again.
        buildGoogleApiClient();
        // If there is no LocationManager or GPS is off, GpsDialogActivity is opened. Coming back
        // from it triggers onResume again, which rechecks.
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivity(new Intent(MapsActivity.this, GpsDialogActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The client always exists here because onResume built it. Updates are removed only while
        // connected, but disconnect runs either way.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // equalsIgnoreCase(null) is false, so a missing fromAct also leads to finish().
        if (!"questionAct".equalsIgnoreCase(fromAct)) {
            finish();
        }
    }

}
