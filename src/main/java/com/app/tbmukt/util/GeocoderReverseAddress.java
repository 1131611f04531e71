package com.app.tbmukt.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocoderReverseAddress {
    /**
     * Returns the first address line for the coordinates. It returns "" when the lookup throws
     * IOException or finds no address, and it may return null when the address has no line 0.
     */
    public static String getAddessFromLatlng(Context context, double latitude, double longitude) {
        /*--------to get the first address line from coordinates ------------- */
        String sAdd = "";
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        // Only one result is asked for, and only that first result is read.
        try {
            addresses = gcd.getFromLocation(latitude,longitude,
                    1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // No address is known for some places, e.g. at sea; the list is then empty.
        if (addresses == null || addresses.isEmpty()) {
            return sAdd;
        }

        // Only addressLine affects the result. The other fields read below do not change what is
        // returned.
        String addressLine = addresses.get(0).getAddressLine(0);
        String locality = addresses.get(0).getLocality();
        String adminArea = addresses.get(0).getAdminArea();
        String countryName = addresses.get(0).getCountryName();
        String postalCode = addresses.get(0).getPostalCode();
        String featureName = addresses.get(0).getFeatureName();
        String adminAre1a = addresses.get(0).getAdminArea();
        String phone = addresses.get(0).getPhone();
        String subAdminArea = addresses.get(0).getSubAdminArea();
        String subLocality = addresses.get(0).getSubLocality();
        String countryCode = addresses.get(0).getCountryCode();

        sAdd = addressLine;
        return sAdd;
    }
}
