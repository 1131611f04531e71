// Stand-in for the YouTube thumbnail view library's ThumbnailLoader. There is no network here, so
// no thumbnail is fetched: a load reports its start and then, on the main thread, its failure.
package com.codewaves.youtubethumbnailview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.IOException;

public final class ThumbnailLoader {

    private static Context appContext;

    private ThumbnailLoader() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    static void load(final String url, final View view, final ThumbnailLoadingListener listener) {
        if (listener == null) {
            return;
        }
        listener.onLoadingStarted(url, view);
        final Throwable error = appContext == null
                ? new IllegalStateException("ThumbnailLoader.initialize was not called")
                : new IOException("No network here: the thumbnail of " + url + " is not fetched");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadingFailed(url, view, error);
            }
        });
    }
}
