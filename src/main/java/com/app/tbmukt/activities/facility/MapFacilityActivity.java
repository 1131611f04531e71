package com.app.tbmukt.activities.facility;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.app.tbmukt.R;
import com.app.tbmukt.adapter.FacilityInfoWindowAdapter;
import com.app.tbmukt.bean.Facility;
import com.app.tbmukt.component.MapWrapperLayout;
import com.app.tbmukt.realmbean.RealmFacility;
import com.app.tbmukt.util.GlobalVariables;
import com.app.tbmukt.util.Utility;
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

/**
 * Map of every stored facility, with the user's position last written by the facility list
 * (GlobalVariables.currentLoc). The "fromAct" extra is not read; the list button goes back.
 */
public class MapFacilityActivity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private MapWrapperLayout mapWrapperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        mapWrapperLayout = findViewById(R.id.map_relative_layout);
        findViewById(R.id.btnlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                finish();
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mapWrapperLayout.init(googleMap, Utility.getPixelsFromDp(this, 59));
        // One adapter serves every marker: it reads the Facility from the marker's tag.
        mMap.setInfoWindowAdapter(new FacilityInfoWindowAdapter(null, this, mapWrapperLayout));
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();
            }
        });
        Location location = GlobalVariables.currentLoc;
        LatLng center = null;
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<RealmFacility> realmList = realm.where(RealmFacility.class).findAll()
                    .sort("facilityName", Sort.ASCENDING);
            for (RealmFacility entry : realmList) {
                Facility facility = new Facility();
                facility.setId(entry.getId());
                facility.setFacilityName(entry.getFacilityName());
                facility.setDoctorName(entry.getContactPersonName());
                facility.setMobile(entry.getMobileno());
                facility.setLatitutde(entry.getLatitude());
                facility.setLongitude(entry.getLongitude());
                facility.setAddress(entry.getAddress());
                facility.setBlockId(entry.getBlockId());
                facility.setDistrictId(entry.getDistrictId());
                facility.setUserType(entry.getUserType());
                facility.setDmcNames(entry.getDmcLTDetails());
                facility.setContacts(entry.getContactPerson());
                if (location != null) {
                    Location facilityLocation = new Location("Facility");
                    facilityLocation.setLatitude(facility.getLatitutde());
                    facilityLocation.setLongitude(facility.getLongitude());
                    // Metres to km, rounded.
                    facility.setDistance(Math.round(location.distanceTo(facilityLocation) * 0.001f));
                }
                LatLng latLng = new LatLng(facility.getLatitutde(), facility.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                if (Utility.isValidString(facility.getFacilityName())) {
                    markerOptions.title(facility.getFacilityName());
                } else {
                    markerOptions.title("Health Facility");
                }
                markerOptions.snippet(facility.getUserType());
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                Marker marker = mMap.addMarker(markerOptions);
                marker.setTag(facility);
                if (center == null) {
                    center = latLng;
                }
            }
        } catch (Exception e) {
            Utility.catchException(e);
        } finally {
            realm.close();
        }
        if (location != null) {
            center = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(center);
            markerOptions.title("Current Position");
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
            mMap.addMarker(markerOptions);
        }
        // The view centres on the user, or on the first facility when no position is known.
        if (center != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 8));
        }
    }
}
