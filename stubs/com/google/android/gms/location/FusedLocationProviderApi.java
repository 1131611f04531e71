// Stand-in for Google Play services' FusedLocationProviderApi: it takes the device's location from
// android.location.LocationManager (every provider but the passive one) and hands each fix to the
// caller's LocationListener on the main thread; the newest last known fix is handed over first.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real API, fixes come straight from the platform's LocationManager, at the request's
 * interval with no minimum distance, and the client is used only for its context, so it need not
 * be connected, where the real API throws.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, Subscription> subscriptions = new HashMap<>();

    /** The LocationManager listeners that relay fixes to one caller's listener. */
    private static class Subscription {
        final LocationManager manager;
        final List<android.location.LocationListener> relays = new ArrayList<>();

        Subscription(LocationManager manager) {
            this.manager = manager;
        }
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        final Subscription subscription = new Subscription(manager);
        subscriptions.put(listener, subscription);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            android.location.LocationListener relay = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            subscription.relays.add(relay);
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, relay, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        if (newest != null) {
            final Location fix = newest;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Only if the caller is still subscribed with this request.
                    if (subscriptions.get(listener) == subscription) {
                        listener.onLocationChanged(fix);
                    }
                }
            });
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Subscription subscription = subscriptions.remove(listener);
        if (subscription == null) {
            return;
        }
        for (android.location.LocationListener relay : subscription.relays) {
            subscription.manager.removeUpdates(relay);
        }
    }
}
