package com.app.tbmukt.frescozoomImage.zoomable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * Keeps the zoom of a ZoomableDraweeView as a transform from the view's unzoomed content to the
 * screen, and animates it to a new scale around a point. Image points are relative to the image
 * shown: (0, 0) its top-left and (1, 1) its bottom-right corner.
 */
public class AnimatedZoomableController {

    /**
     * Bit flags, combined with |: 3 limits both moves, 7 limits moves and scale.
     */
    private static final int LIMIT_TRANSLATION_X = 1;
    private static final int LIMIT_TRANSLATION_Y = 2;
    private static final int LIMIT_SCALE = 4;

    /**
     * With LIMIT_SCALE the image is never shown smaller than its layout size, nor more than twice
     * it.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 2f;

    private final ImageView mView;
    private final Matrix mTransform = new Matrix();
    private final RectF mImageBounds = new RectF();
    private ValueAnimator mAnimator;

    AnimatedZoomableController(ImageView view) {
        mView = view;
    }

    /**
     * The live matrix, not a copy; onDraw concatenates it on every draw.
     */
    Matrix getTransform() {
        return mTransform;
    }

    /**
     * Current scale; 1 is the image as the view lays it out.
     */
    public float getScaleFactor() {
        // Every transform here scales x and y equally with no rotation, so the x scale is the
        // zoom.
        float[] values = new float[9];
        mTransform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Maps a point in view coordinates to the image point shown there.
     */
    public PointF mapViewToImage(PointF viewPoint) {
        float[] point = {viewPoint.x, viewPoint.y};
        Matrix inverse = new Matrix();
        mTransform.invert(inverse);
        inverse.mapPoints(point);
        // The bounds are in unzoomed coordinates, so the point is first brought back through the
        // inverse. Example: bounds from 0 with width 200 and an unzoomed x of 50 give 0.25.
        updateImageBounds();
        // Bounds of zero size, before layout, make this divide by zero and give infinity or NaN
        // rather than throw.
        return new PointF((point[0] - mImageBounds.left) / mImageBounds.width(),
                (point[1] - mImageBounds.top) / mImageBounds.height());
    }

    /**
     * Zooms to the scale so that imagePoint ends up at viewPoint, within the limits that
     * limitFlags names (1 horizontal move, 2 vertical move, 4 scale; a limited move keeps the
     * image on the view, centred where it is smaller than the view). The change is animated over
     * durationMs; onAnimationComplete, if any, runs at its end.
     */
    public void zoomToPoint(float scale, PointF imagePoint, PointF viewPoint, int limitFlags, long durationMs,
                            final Runnable onAnimationComplete) {
        updateImageBounds();
        if ((limitFlags & LIMIT_SCALE) != 0) {
            scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        }
        // Example: bounds from 0 with width 400 and image x 0.5 give 200. At scale 2 with view x
        // 200, the move is 200 - 400 = -200, and 2 * 200 - 200 puts that point at 200.
        float imageX = mImageBounds.left + imagePoint.x * mImageBounds.width();
        float imageY = mImageBounds.top + imagePoint.y * mImageBounds.height();
        Matrix target = new Matrix();
        target.setScale(scale, scale);
        // Scale first, then move, so the translation is in screen pixels.
        target.postTranslate(viewPoint.x - imageX * scale, viewPoint.y - imageY * scale);

        RectF shown = new RectF();
        target.mapRect(shown, mImageBounds);
        float dx = (limitFlags & LIMIT_TRANSLATION_X) != 0 ? limit(shown.left, shown.right, mView.getWidth()) : 0;
        float dy = (limitFlags & LIMIT_TRANSLATION_Y) != 0 ? limit(shown.top, shown.bottom, mView.getHeight()) : 0;
        // Applied after the point is placed, so the limit wins over keeping imagePoint exactly at
        // viewPoint.
        target.postTranslate(dx, dy);

        animateTo(target, durationMs, onAnimationComplete);
    }

    /**
     * Move that brings [start, end] onto [0, viewSize].
     */
    private static float limit(float start, float end, float viewSize) {
        // Example on a 400 wide view: a 300 wide image starting at 20 moves by 50 - 20 = 30 to be
        // centred. A wider image starting at 10 moves by -10. One ending at 390 moves by 10.
        if (end - start < viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private void animateTo(Matrix target, long durationMs, final Runnable onAnimationComplete) {
        if (mAnimator != null) {
            // Cancelling an animator also ends it, so the earlier onAnimationComplete still runs,
            // before the new zoom starts.
            mAnimator.cancel();
        }
        final float[] start = new float[9];
        final float[] end = new float[9];
        final float[] current = new float[9];
        // Starts from the current matrix, which may be mid-animation, so a new zoom carries on
        // from where the old one stopped.
        mTransform.getValues(start);
        target.getValues(end);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMs);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    // Blending matrix entries one by one keeps a pure scale and move. Fraction 0
                    // is the start, 1 the target.
                    current[i] = start[i] + (end[i] - start[i]) * fraction;
                }
                mTransform.setValues(current);
                // Redraws through onDraw, which applies mTransform.
                mView.invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onAnimationComplete != null) {
                    onAnimationComplete.run();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Where the view draws its drawable when unzoomed, in view coordinates.
     */
    private void updateImageBounds() {
        Drawable drawable = mView.getDrawable();
        if (drawable == null) {
            // With no drawable the whole view counts as the image.
            mImageBounds.set(0, 0, mView.getWidth(), mView.getHeight());
            return;
        }
        mImageBounds.set(drawable.getBounds());
        // The image matrix places the drawable inside the padding, so the padding offset is added
        // after it.
        mView.getImageMatrix().mapRect(mImageBounds);
        mImageBounds.offset(mView.getPaddingLeft(), mView.getPaddingTop());
    }
}
