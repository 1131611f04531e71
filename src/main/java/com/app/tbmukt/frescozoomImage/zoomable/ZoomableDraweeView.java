package com.app.tbmukt.frescozoomImage.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * DraweeView that draws its image through the transform of an AnimatedZoomableController, and
 * hands its touches to a tap listener, which zooms through that controller.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    /**
     * The controller only stores the view here, so it can be built before the view's constructor
     * has run.
     */
    private final AnimatedZoomableController mZoomableController = new AnimatedZoomableController(this);
    private GestureDetector mTapGestureDetector;
    private boolean mIsLongpressEnabled = true;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedZoomableController getZoomableController() {
        return mZoomableController;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        mIsLongpressEnabled = enabled;
        // Without a detector yet, the flag is kept and applied when setTapListener creates one.
        if (mTapGestureDetector != null) {
            mTapGestureDetector.setIsLongpressEnabled(enabled);
        }
    }

    /**
     * The listener also gets the double tap events, as it is a SimpleOnGestureListener.
     */
    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        // Each call replaces the detector, so only the latest listener gets events.
        mTapGestureDetector = new GestureDetector(getContext(), tapListener);
        mTapGestureDetector.setIsLongpressEnabled(mIsLongpressEnabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to this count keeps the zoom transform to the drawing of super.onDraw.
        int saveCount = canvas.save();
        // Concatenated rather than set, so the canvas keeps its own placement of the view.
        canvas.concat(mZoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTapGestureDetector != null) {
            mTapGestureDetector.onTouchEvent(event);
            // Taking every event keeps the gesture coming, so the second tap is seen too.
            return true;
        }
        // Without a tap listener, touches go to DraweeView as usual.
        return super.onTouchEvent(event);
    }
}
