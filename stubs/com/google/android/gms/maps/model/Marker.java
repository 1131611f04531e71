// Stand-in for Google Play services' Marker: a pin on a GoogleMap with its options and a tag;
// remove and the info-window calls go to the map that made it. The pin's hue is its icon's, red
// (hue 0) for the default pin.
package com.google.android.gms.maps.model;

public final class Marker {

    /** How a marker reaches the map that made it. */
    public interface Owner {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Owner owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final float hue;
    private Object tag;

    /**
     * Position, title and snippet are fixed here; the Maps Marker also has setters for them.
     */
    public Marker(MarkerOptions options, Owner owner) {
        this.owner = owner;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        hue = options.getIcon() == null ? 0 : options.getIcon().hue;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The hue of the pin the map stand-in draws. */
    public float getHue() {
        return hue;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }
}
