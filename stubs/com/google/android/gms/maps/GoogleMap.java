// Stand-in for Google Play services' GoogleMap: no tiles are drawn; it keeps the markers it is
// given, the camera position, the map type, the my-location flag, the info-window adapter and the
// listeners, and draws each marker as a plain pin (a round head over a point, in its icon's hue) at
// its projected place. A shown info window is built through the adapter and measured and laid out
// as the real map does, and drawn centred above its marker, in a plain frame when it comes from
// getInfoContents. A tap on a pin shows that marker's info window (the real map's default when no
// marker-click listener is set), a tap inside the shown window reaches the info-window click
// listener, and a tap elsewhere hides the window.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void remove(Marker marker) {
            hideInfoWindow(marker);
            markers.remove(marker);
            redraw();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            GoogleMap.this.hideInfoWindow(marker);
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }
    };
    /** Height of a pin and width of its round head, in dp. */
    private static final int PIN_HEIGHT_DP = 39;
    private static final int PIN_WIDTH_DP = 24;
    /** Depth of the frame between a window from getInfoContents and its pin, in dp. */
    private static final int FRAME_DP = 20;
    private View mapView;
    private View infoWindow;
    private boolean framed;
    private Marker infoWindowMarker;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    void setMapView(View view) {
        mapView = view;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, mapView == null ? 0 : mapView.getWidth(),
                mapView == null ? 0 : mapView.getHeight(), density());
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The place of a marker's pin on the map view, its point at the bottom centre. */
    private RectF pinBounds(Marker marker) {
        Point point = getProjection().toScreenLocation(marker.getPosition());
        float half = PIN_WIDTH_DP * density() / 2;
        return new RectF(point.x - half, point.y - PIN_HEIGHT_DP * density(), point.x + half, point.y);
    }

    /** The place of the shown info window: centred above its marker's pin and frame. */
    private RectF windowBounds() {
        Point point = getProjection().toScreenLocation(infoWindowMarker.getPosition());
        float bottom = point.y - (PIN_HEIGHT_DP + (framed ? FRAME_DP : 0)) * density();
        return new RectF(point.x - infoWindow.getWidth() / 2f, bottom - infoWindow.getHeight(),
                point.x + infoWindow.getWidth() / 2f, bottom);
    }

    /**
     * A tap at x, y of the map view: inside the shown info window it is a click on that window; on
     * a pin (the one drawn last on top) it shows that marker's window; elsewhere it hides the window.
     */
    void onMapTap(float x, float y) {
        if (infoWindowMarker != null && windowBounds().contains(x, y)) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (pinBounds(markers.get(i)).contains(x, y)) {
                // Only shows the window; the real map's default also moves the camera to the
                // marker.
                showInfoWindow(markers.get(i));
                return;
            }
        }
        hideInfoWindow(infoWindowMarker);
    }

    /** Draws the pins, then the shown info window (in its frame) over them. */
    void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Marker marker : markers) {
            RectF pin = pinBounds(marker);
            float radius = pin.width() / 2;
            Path point = new Path();
            point.moveTo(pin.left, pin.top + radius);
            point.lineTo(pin.right, pin.top + radius);
            point.lineTo(pin.centerX(), pin.bottom);
            point.close();
            paint.setColor(Color.HSVToColor(new float[]{marker.getHue(), 0.85f, 0.8f}));
            canvas.drawCircle(pin.centerX(), pin.top + radius, radius, paint);
            canvas.drawPath(point, paint);
        }
        if (infoWindowMarker == null) {
            return;
        }
        RectF window = windowBounds();
        if (framed) {
            float pad = 8 * density();
            paint.setColor(Color.WHITE);
            canvas.drawRect(window.left - pad, window.top - pad, window.right + pad, window.bottom + pad, paint);
            Path pointer = new Path();
            pointer.moveTo(window.centerX() - pad, window.bottom + pad);
            pointer.lineTo(window.centerX() + pad, window.bottom + pad);
            pointer.lineTo(window.centerX(), window.bottom + FRAME_DP * density());
            pointer.close();
            canvas.drawPath(pointer, paint);
        }
        canvas.save();
        canvas.translate(window.left, window.top);
        infoWindow.draw(canvas);
        canvas.restore();
    }

    private void redraw() {
        if (mapView != null) {
            mapView.invalidate();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, owner);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** The markers on the map, oldest first (the stand-in's own view of them, for checks). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
        // The zoom is used as given; the real map clamps it to the zoom range it supports.
        cameraPosition = new CameraPosition(update.target,
                update.zoom != null ? update.zoom : cameraPosition.zoom);
        redraw();
    }

    /**
     * Ignored here; the real map switches its tiles to the given type.
     */
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored; the real map draws the location dot and throws SecurityException without
        // location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * The window comes from the adapter's getInfoWindow, else its getInfoContents, else a plain
     * text of the marker's title and snippet.
     */
    private void showInfoWindow(final Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        hideInfoWindow(infoWindowMarker);
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            framed = view == null;
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            framed = true;
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        infoWindow = view;
        infoWindowMarker = marker;
        redraw();
    }

    private void hideInfoWindow(Marker marker) {
        if (marker == null || marker != infoWindowMarker) {
            return;
        }
        infoWindow = null;
        infoWindowMarker = null;
        redraw();
    }
}
