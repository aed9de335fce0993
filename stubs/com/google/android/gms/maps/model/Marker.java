// Stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Google Play services; see README.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker on a map; the map's view draws it and finds it under a tap. */
public final class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;
    private final java.util.function.Consumer<Marker> onRemove;
    private Object tag;

    /** Made by GoogleMap.addMarker, which passes how to redraw and how to take the marker off. */
    public Marker(MarkerOptions options, Runnable onChange, java.util.function.Consumer<Marker> onRemove) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.options = options;
        this.onChange = onChange;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setSnippet(String snippet) {
        options.snippet = snippet;
        onChange.run();
    }

    /** null gives the default pin. */
    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
        onChange.run();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onRemove.accept(this);
    }

    /** The image drawn for this marker, null for the default pin. */
    public Bitmap getIconBitmap() {
        return options.icon == null ? null : options.icon.bitmap;
    }

    public float getAnchorU() {
        return options.anchorU;
    }

    public float getAnchorV() {
        return options.anchorV;
    }
}
