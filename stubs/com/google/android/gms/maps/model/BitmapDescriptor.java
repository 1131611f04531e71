// Stand-in for Google Play services' BitmapDescriptor: a marker icon, kept as the hue of the plain
// pin that the map stand-in draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
