/*
 * Gives named keys and defaults to the values kept through SharedPreference. saveUserInfo writes
 * the session token and the user's location and role fields from a login response. The getters
 * read them back, and most of them return an empty string when the context is null. clearValues
 * removes those keys and resets the login and sync flags. The class also caches the last device
 * location with a time stamp, so getLastLocation returns it only while it is recent. It keeps sync
 * flags, sync dates and individual IDs under their own keys as well.
 */
package com.app.tbmukt.util;

import android.content.Context;
import android.location.Location;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class SharePrefUtil {

    /**
     * A null context yields an empty string without touching the store. The block, state,
     * district, designation and login-type getters use the same guard, while getUserAccessUpto
     * passes the context straight through.
     */
    public static String getUserId(Context context) {
        if (context != null)
            return SharedPreference.getValue(context, "userId");
        else
            return "";
    }

    public static String getUserBlockId(Context context) {
        if (context != null)
            return SharedPreference.getValue(context, "userBlockId");
        else
            return "";
    }

    public static String getUserLoginType(Context context) {
        if (context != null)
            return SharedPreference.getValue(context, "loginType");
        else
            return "";
    }

    public static void saveUserLoginType(Context context, String loginType) {
        SharedPreference.saveValue(context, "loginType", loginType);
    }

    public static String getUserStateId(Context context) {
        if (context != null)
            return SharedPreference.getValue(context, "userStateId");
        else
            return "";
    }

    public static String getUserDistrictId(Context context) {
        if (context != null)
            return SharedPreference.getValue(context, "userDistrictId");
        else
            return "";
    }

    public static String getUserAccessUpto(Context context) {
        return SharedPreference.getValue(context, "accessUpTo");
    }

    public static String getUserDesignation(Context context) {
        if (context != null)
            return SharedPreference.getValue(context, "userDesignation");
        else
            return "";
    }

    /**
     * Removes each per-user key, including the token, the IDs, the location cache and the access
     * fields. It then sets the login flag and both sync flags to false and hands the English code
     * "en" to Utility.saveLanguage. Keys not listed, such as language, lastSyncDone and
     * formSyncDate, stay in the store.
     */
    public static void clearValues(Context context) {
        SharedPreference.clearValue(context, "Authorization");
        SharedPreference.clearValue(context, "userId");
        SharedPreference.clearValue(context, "userStateId");
        SharedPreference.clearValue(context, "userBlockId");
        SharedPreference.clearValue(context, "userDistrictId");
        SharedPreference.clearValue(context, "loginType");
        SharedPreference.clearValue(context, "syncSkip");
        SharedPreference.clearValue(context, "aadharId");
        SharedPreference.clearValue(context, "nikshayId");
        SharedPreference.clearValue(context, "syncCount");
        SharedPreference.clearValue(context, "password");
        SharedPreference.clearValue(context, "accessUpTo");
        SharedPreference.clearValue(context, "userDesignation");
        SharedPreference.clearValue(context, "lastLocationTime");
        SharedPreference.clearValue(context, "latitude");
        SharedPreference.clearValue(context, "longitude");

        // The flags are written as false rather than removed, and a missing boolean also reads as
        // false, so readers see the same result either way.
        SharePrefUtil.saveISLOGIN(context, false);
        SharePrefUtil.saveSyncDone(context, false);
        SharePrefUtil.saveBackgroundSyncDone(context, false);
        Utility.saveLanguage(context, LanguageEnum.english.toString());
    }

    /**
     * Takes the top-level accessToken and userId, then the location and role fields from the
     * nested user object. optString gives "" for an absent key, so a missing field overwrites the
     * earlier value with an empty string. If user itself is absent, the state, district, block,
     * access and designation values are left as they were. APIClient later sends the stored token
     * on put and delete requests.
     */
    public static void saveUserInfo(Context context, JSONObject responseBody) {
        SharedPreference.saveValue(context, "Authorization", responseBody.optString("accessToken"));
        SharedPreference.saveValue(context, "userId", responseBody.optString("userId"));

        JSONObject jsonObjectUser = responseBody.optJSONObject("user");

        if (jsonObjectUser != null) {
            SharedPreference.saveValue(context, "userStateId", jsonObjectUser.optString("stateId"));
            SharedPreference.saveValue(context, "userDistrictId", jsonObjectUser.optString("districtId"));
            SharedPreference.saveValue(context, "userBlockId", jsonObjectUser.optString("blockId"));
            SharedPreference.saveValue(context, "accessUpTo", jsonObjectUser.optString("accessUpTo"));
            SharedPreference.saveValue(context, "userDesignation", jsonObjectUser.optString("designation"));
        }
    }

    /**
     * Returns 0 when nothing is stored, and getLastLocation treats that as no saved location.
     */
    public static long getLastLocationTimeMills(Context context) {
        return SharedPreference.getLongValue(context, "lastLocationTime");
    }

    /**
     * Records the current wall-clock time next to the coordinates, which are stored as decimal
     * strings, so that getLastLocation can judge their age. A null location or context writes
     * nothing.
     */
    public static void saveUserLastLocation(Context context, Location location) {
        if (location != null && context != null) {
            SharedPreference.saveLongValue(context, "lastLocationTime", Calendar.getInstance().getTimeInMillis());
            SharedPreference.saveValue(context, "latitude", String.valueOf(location.getLatitude()));
            SharedPreference.saveValue(context, "longitude", String.valueOf(location.getLongitude()));
        }
    }

    /**
     * Rebuilds a Location only when a time stamp exists, is recent enough, and both coordinate
     * strings pass Utility.isValidString; otherwise it returns null. Exceptions go to
     * Utility.catchException instead of propagating.
     */
    public static Location getLastLocation(Context context) {
        Location location = null;
        try {
            long lastLocationTime = SharePrefUtil.getLastLocationTimeMills(context);

            if (lastLocationTime > 0) {
                Calendar calendar = Calendar.getInstance();
                // toHours truncates, so an age of 17,999,999 ms (just under 5 h) counts as 4 and
                // passes, while 18,000,000 ms counts as 5 and fails. A stored time later than now
                // gives a negative difference, which also passes.
                long currentTimeMills = calendar.getTimeInMillis();

                // Saved location is only used if it is at most 4 hours old
                if (TimeUnit.MILLISECONDS.toHours(currentTimeMills - lastLocationTime) <= 4) {
                    String latitude = SharedPreference.getValue(context, "latitude");
                    String longitude = SharedPreference.getValue(context, "longitude");

                    if (Utility.isValidString(latitude) && Utility.isValidString(longitude)) {
                        // The provider name is only a label; latitude and longitude are the only
                        // fields restored on it.
                        location = new Location("a");
                        location.setLongitude(Double.parseDouble(longitude));
                        location.setLatitude(Double.parseDouble(latitude));
                    }
                }
            }
        } catch (Exception ex) {
            Utility.catchException(ex);

        }
        return location;
    }

    /**
     * syncDone, isLogin and syncBackgroundProcess read false when never written, so a fresh
     * install reports not logged in and not synced.
     */
    public static void saveSyncDone(Context context, boolean flag) {
        SharedPreference.saveBoolValue(context, "syncDone", flag);
    }

    public static boolean getSyncDone(Context context) {
        return SharedPreference.getBoolValue(context, "syncDone");
    }

    public static void saveISLOGIN(Context context, boolean flag) {
        SharedPreference.saveBoolValue(context, "isLogin", flag);
    }

    public static boolean getISLOGIN(Context context) {
        return SharedPreference.getBoolValue(context, "isLogin");
    }

    public static void saveBackgroundSyncDone(Context context, boolean flag) {
        SharedPreference.saveBoolValue(context, "syncBackgroundProcess", flag);
    }

    public static boolean getBackgroundSyncDone(Context context) {
        return SharedPreference.getBoolValue(context, "syncBackgroundProcess");
    }

    /**
     * Formats the current instant in UTC, so the literal Z in the pattern matches the zone. No
     * getter in this class reads lastSyncDone.
     */
    public static void saveLastSyncDate(Context context) {
        DateTime data = new DateTime();
        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SharedPreference.saveValue(context, "lastSyncDone", dateFormatter.withZoneUTC().print(data));
    }

    public static void clearValue(Context context, String key) {
        SharedPreference.clearValue(context, key);
    }

    /**
     * A null context falls back to the English code "en", but a non-null context with nothing
     * stored returns an empty string instead.
     */
    public static String getLanguage(Context context) {
        if (context != null)
            return SharedPreference.getValue(context, "language");
        else
            return LanguageEnum.english.toString();
    }

    /**
     * Writes nothing when the context is null, matching the guard in getLanguage.
     */
    public static void saveLanguage(Context context, String languageType) {
        if (context != null)
            SharedPreference.saveValue(context, "language", languageType);
    }

    /**
     * Stores whatever Utility.getSyncTodaysDate returns; unlike saveLastSyncDate, the format is
     * decided there.
     */
    public static void saveFormLastSyncDate(Context context) {
        SharedPreference.saveValue(context, "formSyncDate", Utility.getSyncTodaysDate());
    }

    public static String getFormLastSyncDate(Context context) {
        return SharedPreference.getValue(context, "formSyncDate");
    }

    /**
     * aadharId and nikshayId are both removed by clearValues along with the session keys.
     */
    public static String getIndividualAAdharId(Context context) {
        return SharedPreference.getValue(context, "aadharId");
    }

    public static void saveIndividualAAdharId(Context context, String aadharId) {
        SharedPreference.saveValue(context, "aadharId", aadharId);
    }

    public static String getIndividualNikshayId(Context context) {
        return SharedPreference.getValue(context, "nikshayId");
    }

    public static void saveIndividualNikshayId(Context context, String nikshayId) {
        SharedPreference.saveValue(context, "nikshayId", nikshayId);
    }
}
