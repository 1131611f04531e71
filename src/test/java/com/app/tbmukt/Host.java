package com.app.tbmukt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.app.tbmukt.realmbean.RealmController;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tbserver.TBServer;

/**
 * The host around the app: the server stand-in and a local SMTP server on 127.0.0.1, started once
 * per JVM and named to the app through its settings, and a wait that lets OkHttp's answers reach
 * the main looper; and the helpers the tests share.
 */
public final class Host {

    public static TBServer server;
    public static GreenMail mail;

    private Host() {
    }

    /** Starts the servers (once) on free ports and points the app's settings at them. */
    public static synchronized void start() throws Exception {
        // Static fields outlive each test class, so the servers start only once per JVM. The
        // method is synchronized so that parallel starts don't race.
        if (server == null) {
            // Port 0 lets the system pick a free port. The same happens for SMTP below.
            server = TBServer.start(0);
            System.setProperty("tbmukt.server", server.url());
            mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            mail.start();
            System.setProperty("tbmukt.smtp.host", "127.0.0.1");
            System.setProperty("tbmukt.smtp.port", String.valueOf(mail.getSmtp().getPort()));
            // No test stops the servers, so they are stopped when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(Host::stop));
        }
    }

    /** Starts the servers and empties Realm, as each test class begins; returns the application. */
    public static Application reset() throws Exception {
        start();
        // This clears failures requested by an earlier test class, so they do not leak into the
        // next one.
        server.failing.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Realm is emptied so that row counts start at zero for each class.
        new RealmController().clearRealm(app);
        return app;
    }

    public static synchronized void stop() {
        try {
            if (server != null) {
                server.stop();
            }
            if (mail != null) {
                mail.stop();
            }
        } catch (Exception ignored) {
            // already stopped
        }
        // The fields are cleared even if stopping failed, so a later start() starts afresh.
        server = null;
        mail = null;
    }

    /** Logs the user in on the server stand-in and stores its answer as the login does. */
    public static void login(Context context, String username, String password) throws Exception {
        String credentials = "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}";
        Request request = new Request.Builder().url(server.url() + "UserLogins/login?include=user")
                .post(RequestBody.create(MediaType.parse("application/json"), credentials)).build();
        // The response is closed after its body is read. The body can be read only once.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            new RealmController().saveUserResponse(context, response.body().string());
        }
    }

    /** Idles the main looper until the condition holds or ten seconds pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the tasks that OkHttp callbacks posted to the main looper, so their
            // effects are visible before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so it is always checked at least once,
            // including on the last pass.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    /** Takes the network away: Utility.isNetworkAvailable is false from here on. */
    public static void noNetwork() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** A GPS fix at the place, taken now. */
    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The last activity started from the activity, older ones dropped. */
    public static Intent started(Activity activity) {
        Intent last = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    /** The text of the latest dialog when it is a showing message dialog, else null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs without a text_dialog view give null.
        TextView text = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.text_dialog) : null;
        return text == null ? null : text.getText().toString();
    }

    /** Stores the JSON row in Realm, as a download does. */
    public static void put(Class<? extends RealmObject> type, String json) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // createOrUpdate needs a primary key. A row whose key already exists is updated, not added
        // again.
        realm.createOrUpdateObjectFromJson(type, json);
        realm.commitTransaction();
        realm.close();
    }

    /** The number of rows of the type in Realm. */
    public static long count(Class<? extends RealmObject> type) {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(type).count();
        } finally {
            realm.close();
        }
    }
}
