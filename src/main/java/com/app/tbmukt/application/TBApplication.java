/*
 * Sets up process-wide libraries once, before any activity runs. This covers the thumbnail loader,
 * Fresco, a StrictMode VM policy, Realm's default configuration and Firebase. The Analytics
 * instance is kept in a static field. getFirebaseAnalytics returns null until onCreate has run.
 */
package com.app.tbmukt.application;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.app.tbmukt.R;
import com.codewaves.youtubethumbnailview.ThumbnailLoader;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class TBApplication extends Application {

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Gives code outside this class the Analytics instance that onCreate stored.
     */
    public static FirebaseAnalytics getFirebaseAnalytics(){
        return mFirebaseAnalytics;
    }

    /**
     * Installs the secondary dex files before any other class of the app is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Each step here runs once per process, before any activity is created.
     */
    public void onCreate() {
        super.onCreate();
        ThumbnailLoader.initialize(this.getApplicationContext());
        Fresco.initialize(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The builder has no detections or penalties set, so this installs a VM policy that checks
        // nothing and replaces any earlier one.
        StrictMode.setVmPolicy(builder.build());

        // Init Realm (just once per application)
        Realm.init(this);

        // The database file is named after the app_name string at schema version 0.
        // deleteRealmIfMigrationNeeded means a changed model wipes the stored data instead of
        // migrating it.
        Realm.setDefaultConfiguration( new RealmConfiguration.Builder()
                .name(getString(R.string.app_name))
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build() );

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Initialises Firebase from resource options only when no FirebaseApp exists yet, so a
        // second initialisation is never attempted.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, FirebaseOptions.fromResource(this));
        }
    }

}
