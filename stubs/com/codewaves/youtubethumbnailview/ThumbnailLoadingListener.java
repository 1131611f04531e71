// Stand-in for the YouTube thumbnail view library's ThumbnailLoadingListener: told how loading a
// video's thumbnail goes.
package com.codewaves.youtubethumbnailview;

import android.view.View;

public interface ThumbnailLoadingListener {
    void onLoadingStarted(String url, View view);

    void onLoadingComplete(String url, View view);

    void onLoadingCanceled(String url, View view);

    void onLoadingFailed(String url, View view, Throwable error);
}
