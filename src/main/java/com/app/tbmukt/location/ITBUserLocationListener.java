package com.app.tbmukt.location;

import android.location.Location;

/**
 * Receives the device location found by TBGPSLocationTrack.
 */
public interface ITBUserLocationListener {
    /**
     * Called with the last known location, if any, and then with a fresh fix.
     */
    void userLocation(Location location);
}
