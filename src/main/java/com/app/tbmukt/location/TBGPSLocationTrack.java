package com.app.tbmukt.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;

/**
 * Finds the device location for an activity. Without the location permission it asks for it with
 * the given request code and stops there. With it, the newest last known location is handed over at
 * once and the first fresh fix from GPS or the network follows. Each location is stored as the
 * user's last location and passed to the listener, which may be null.
 */
public class TBGPSLocationTrack implements LocationListener {

    private final Activity activity;
    private final ITBUserLocationListener listener;
    private LocationManager locationManager;

    public TBGPSLocationTrack(Activity activity, ITBUserLocationListener listener, int requestCode) {
        this.activity = activity;
        this.listener = listener;
        // Without the permission this instance never tracks; a new one must be made once the
        // permission result arrives.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
        } else {
            getLocation();
        }
    }

    private void getLocation() {
        // Stays null when the permission was missing. onLocationChanged is reachable only after
        // requestLocationUpdates, so it is set there.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            Location lastKnown = null;
            // Only enabled providers are asked. The newest fix by time wins, whatever its
            // accuracy.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
            if (lastKnown != null) {
                // Given out before any fresh fix, so the listener may first get a stale location.
                onLocation(lastKnown);
            }
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Zero time and distance ask for fixes as soon as possible. The main looper
                    // makes the callbacks arrive on the main thread.
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Thrown if the permission is gone between the check and these calls; then nothing
            // further is delivered.
            Utility.catchException(e);
        }
    }

    private void onLocation(Location location) {
        // Saved before the listener runs, so a listener reading the stored location sees this one.
        SharePrefUtil.saveUserLastLocation(activity, location);
        if (listener != null) {
            listener.userLocation(location);
        }
    }

    /**
     * removeUpdates drops every provider registered with this listener, so the first fix from GPS
     * or the network ends tracking.
     */
    @Override
    public void onLocationChanged(Location location) {
        // One fresh fix is enough.
        locationManager.removeUpdates(this);
        onLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Provider changes are ignored. With GPS and the network both off at the start, only the last
     * known location is ever given.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }
}
