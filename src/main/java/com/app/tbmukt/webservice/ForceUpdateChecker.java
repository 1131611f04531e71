package com.app.tbmukt.webservice;

import android.content.Context;

import com.app.tbmukt.BuildConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a screen whether this installed version is below the lowest version the app's remote
 * configuration allows: with(context).onUpdateNeeded(listener).check(). The answer comes on the
 * calling thread.
 */
public class ForceUpdateChecker {

    /**
     * Remote configuration key holding the lowest version code that may still run. Its default is
     * this build's version code, so no update is asked for until a higher one is published.
     */
    public static final String KEY_MIN_VERSION_CODE = "force_update_min_version_code";

    /**
     * When no listener is set, check() reports nothing.
     */
    private OnUpdateNeededListener onUpdateNeededListener;

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(boolean updateNeeded);
    }

    private ForceUpdateChecker() {
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker();
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(KEY_MIN_VERSION_CODE, BuildConfig.VERSION_CODE);
        remoteConfig.setDefaultsAsync(defaults);
        // Nothing is fetched here, so this reads the last activated remote value, or the default
        // if there is none.
        long minVersionCode = remoteConfig.getLong(KEY_MIN_VERSION_CODE);
        if (onUpdateNeededListener != null) {
            // Only a strictly lower installed version needs an update. Installed 12 with a minimum
            // of 12 gives false; a minimum of 13 gives true.
            onUpdateNeededListener.onUpdateNeeded(BuildConfig.VERSION_CODE < minVersionCode);
        }
    }
}
