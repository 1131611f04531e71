/*
 * Builds OkHttp clients and requests for the app's JSON web service. Each request builder sends a
 * JSON Content-Type and runs its endpoint through url(), so the tbmukt.server property can replace
 * the fixed base address. Put and delete requests also carry the token that
 * SharePrefUtil.saveUserInfo stored under Authorization; get and post requests send none. buildQS
 * turns a JSONObject into a query string.
 */
package com.app.tbmukt.webservice;

import android.content.Context;
import android.net.Uri;

import com.app.tbmukt.util.SharedPreference;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class APIClient {

    /**
     * Each call builds a new client with its own connection pool, and reads may wait 240 seconds
     * before timing out.
     */
    public static OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(240, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The server setting: the system property tbmukt.server (a base URL like
     * http://127.0.0.1:PORT/api/) takes the place of the fixed address at the start of the URL.
     */
    private static String url(String endPoint) {
        // With the property set, WEB_SERVICE_BASE_URL + "States" becomes server + "States".
        // Endpoints that do not start with the base URL are returned unchanged.
        String server = System.getProperty("tbmukt.server");
        return server != null && endPoint.startsWith(TBAPI.WEB_SERVICE_BASE_URL)
                ? server + endPoint.substring(TBAPI.WEB_SERVICE_BASE_URL.length()) : endPoint;
    }

    public static Request getRequest(Context context, String endPoint) {

        return new Request.Builder()
                .header(TBAPI.CONTENT_TYPE, TBAPI.APPLICATION_JSON)
                .url(url(endPoint))
                .build();
    }

    public static Request getPostRequest(Context context, String endPoint, RequestBody body) {
        return new Request.Builder().header(TBAPI.CONTENT_TYPE, TBAPI.APPLICATION_JSON)
                .url(url(endPoint))
                .post(body)
                .build();
    }

    public static Request getPutRequest(Context context, String endPoint, RequestBody body) {

        // A missing token reads as an empty string and is still sent as the header value.
        String token = SharedPreference.getValue(context, "Authorization");
        return new Request.Builder().header(TBAPI.CONTENT_TYPE, TBAPI.APPLICATION_JSON)
                .header("Authorization", token)
                .url(url(endPoint))
                .put(body)
                .build();
    }

    public static Request deleteRequest(Context context, String endPoint) {
        String token = SharedPreference.getValue(context, "Authorization");

        return new Request.Builder()
                .header(TBAPI.CONTENT_TYPE, TBAPI.APPLICATION_JSON)
                .header("Authorization", token)
                .url(url(endPoint))
                .delete()
                .build();
    }

    /**
     * Visits keys in the JSONObject's iteration order. Values are encoded with Uri.encode, but
     * keys are appended as they are. For example, {"a":"x y","b":"1"} gives a=x%20y&b=1, and an
     * empty object gives "".
     */
    public static String buildQS(JSONObject params) {
        StringBuffer ret = new StringBuffer();
        String value;
        Iterator<String> it;
        String key;
        it = params.keys();
        while (it.hasNext()) {
            key = it.next();
            value = params.optString(key);
            if (value != null) {
                ret.append(key);
                ret.append('=');
                ret.append(Uri.encode(value));
            }
            // The separator is added by looking ahead, so no trailing & appears after the last
            // pair.
            if (it.hasNext())
                ret.append('&');
        }
        return ret.toString();
    }

}
