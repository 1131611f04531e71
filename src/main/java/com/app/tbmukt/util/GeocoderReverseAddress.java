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

        String addressLine = addresses.get(0).getAddressLine(0);

        sAdd = addressLine;
        return sAdd;
    }
}
