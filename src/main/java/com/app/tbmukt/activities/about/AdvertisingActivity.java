/*
 * Shows one of two built-in images in a zoomable Fresco view and lets the user double-tap to
 * switch between normal and doubled zoom. The intent extra named by Constants.CAPTURED_IMAGE_NAME
 * picks the image: a case-insensitive match with Constants.BANNER_IMAGE shows the banner, and any
 * other value, or no extra at all, shows the advertising image. onCreate sets the scaling
 * hierarchy before the drawable, then attaches the tap listener, which drives the view's animated
 * zoom controller. The action bar's up arrow closes the screen.
 */
package com.app.tbmukt.activities.about;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.app.tbmukt.R;
import com.app.tbmukt.frescozoomImage.zoomable.AnimatedZoomableController;
import com.app.tbmukt.frescozoomImage.zoomable.ZoomableDraweeView;
import com.app.tbmukt.util.Constants;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class AdvertisingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_activity);

        setHeader();

        // May be null; Constants.BANNER_IMAGE.equalsIgnoreCase(null) returns false, so a missing
        // extra shows the advertising image.
        String capturedImageName = getIntent().getStringExtra(Constants.CAPTURED_IMAGE_NAME);
        GenericDraweeHierarchy hierarchy = null;
        ZoomableDraweeView draweeView = null;
        Drawable drawable = null;

        // FIT_CENTER scales the whole image to fit inside the view and keeps its aspect ratio, so
        // at scale 1 the full image is visible and zooming starts from there.
        hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build();

        draweeView = (ZoomableDraweeView) findViewById(R.id.imgZoom);
        draweeView.setIsLongpressEnabled(false);
        draweeView.setHierarchy(hierarchy);

        drawable = getResources().getDrawable(R.drawable.banner_image);
        // Both branches apply the same choice rule; API 21 and above load the drawable through
        // ContextCompat, while older versions use Resources.getDrawable.
        if(Build.VERSION.SDK_INT >= 21){
            if(Constants.BANNER_IMAGE.equalsIgnoreCase(capturedImageName)){
                drawable = ContextCompat.getDrawable(this,R.drawable.banner_image);
            }else{
                drawable = ContextCompat.getDrawable(this,R.drawable.advertising);
            }
        }else{
            if(Constants.BANNER_IMAGE.equalsIgnoreCase(capturedImageName)){
                drawable = getResources().getDrawable(R.drawable.banner_image);
            }else{
                drawable = getResources().getDrawable(R.drawable.advertising);
            }
        }

        draweeView.setImageDrawable(drawable);
        setTapListener(draweeView);
    }

    private void setTapListener(ZoomableDraweeView draweeView) {
        // The cast requires the view's controller to be an AnimatedZoomableController; any other
        // controller type throws ClassCastException when the screen is created.
        final AnimatedZoomableController zc = (AnimatedZoomableController)draweeView.getZoomableController();

        draweeView.setTapListener(new GestureDetector.SimpleOnGestureListener() {
            private final PointF mDoubleTapViewPoint = new PointF();
            private final PointF mDoubleTapImagePoint = new PointF();
            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                // Each event's touch point is mapped from view to image coordinates, so the zoom
                // keeps the tapped part of the image under the finger.
                PointF viewPoint = new PointF(event.getX(), event.getY());
                PointF imagePoint = zc.mapViewToImage(viewPoint);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // at the beginning of the event, record double tap parameters
                        mDoubleTapViewPoint.set(viewPoint);
                        mDoubleTapImagePoint.set(imagePoint);
                        break;
                    case MotionEvent.ACTION_UP: // at the end of the event, toggle between zoomed-in and normal scale
                        // The 1.5 threshold decides the direction: at scale 1.0 a double tap zooms
                        // to 2x, while at 2.0, or after a pinch to 1.7, it returns to 1x.
                        if(zc.getScaleFactor() < 1.5f){
                            zc.zoomToPoint(
                                    2f,
                                    imagePoint,
                                    viewPoint,
                                    7,
                                    300L,
                                    null); // double tap runs on UI thread, no need for the transform provider

                        }else{
                            zc.zoomToPoint(
                                    1f,
                                    imagePoint,
                                    viewPoint,
                                    7,
                                    300L,
                                    null); // double tap runs on UI thread, no need for the transform provider
                        }
                        break;
                }
                // Returning true consumes every double-tap event, including the move events that
                // fall through the switch.
                return true;
            }
        });
    }

    /**
     * Configures the action bar only when the theme provides one: a custom back icon as the up
     * indicator and the app name as the title.
     */
    public void setHeader(){
        if(getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back); getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow finishes this activity instead of navigating to a parent; any other
            // item returns false so default menu handling continues.
            finish();
            return true;
        }
        return false;
    }
}
