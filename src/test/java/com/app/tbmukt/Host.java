package com.app.tbmukt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.app.tbmukt.realmbean.RealmController;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tbserver.TBServer;

/**
 * The host around the app: the server stand-in and a local SMTP server on 127.0.0.1, started once
 * per JVM and named to the app through its settings, and a wait that lets OkHttp's answers reach
 * the main looper.
 */
public final class Host {

    public static TBServer server;
    public static GreenMail mail;

    private Host() {
    }

    /** Starts the servers (once) on free ports and points the app's settings at them. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = TBServer.start(0);
            System.setProperty("tbmukt.server", server.url());
            mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            mail.start();
            System.setProperty("tbmukt.smtp.host", "127.0.0.1");
            System.setProperty("tbmukt.smtp.port", String.valueOf(mail.getSmtp().getPort()));
            Runtime.getRuntime().addShutdownHook(new Thread(Host::stop));
        }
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
        server = null;
        mail = null;
    }

    /** Logs the user in on the server stand-in and stores its answer as the login does. */
    public static void login(Context context, String username, String password) throws Exception {
        String credentials = "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}";
        Request request = new Request.Builder().url(server.url() + "UserLogins/login?include=user")
                .post(RequestBody.create(MediaType.parse("application/json"), credentials)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            new RealmController().saveUserResponse(context, response.body().string());
        }
    }

    /** Idles the main looper until the condition holds or ten seconds pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
