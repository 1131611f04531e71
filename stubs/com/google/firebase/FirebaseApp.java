// Stand-in for Firebase's FirebaseApp: the apps initialised in this process. Nothing is sent
// anywhere.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static final List<FirebaseApp> APPS = new ArrayList<>();

    private FirebaseApp() {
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
        // Firebase throws here on a second default app.
        FirebaseApp app = new FirebaseApp();
        APPS.add(app);
        return app;
    }
}
