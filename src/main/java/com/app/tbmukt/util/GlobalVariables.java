/*
 * Holds one mutable static Location, shared app-wide and null until assigned.
 */
package com.app.tbmukt.util;

import android.location.Location;


public class GlobalVariables {
    public static Location currentLoc;
}
