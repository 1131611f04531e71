// Stand-in for Google Play services' BitmapDescriptor: a marker icon; the stand-in draws no pins,
// so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
