// Stand-in for Firebase's FirebaseApp: the apps initialised in this process, each with its
// options. Nothing is sent anywhere.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static final List<FirebaseApp> APPS = new ArrayList<>();

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(APPS);
    }

    /**
     * Without options (no google_app_id in the resources) no app is made and null comes back.
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (options == null) {
            return null;
        }
        FirebaseApp app = new FirebaseApp(options);
        APPS.add(app);
        return app;
    }
}
