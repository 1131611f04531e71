// Stand-in for the YouTube thumbnail view library's ThumbnailView: a plain placeholder block in
// place of the video's thumbnail; loadThumbnail goes through ThumbnailLoader.
package com.codewaves.youtubethumbnailview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThumbnailView extends ImageView {

    public ThumbnailView(Context context) {
        this(context, null);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void loadThumbnail(String url, ThumbnailLoadingListener listener) {
        ThumbnailLoader.load(url, this, listener);
    }
}
