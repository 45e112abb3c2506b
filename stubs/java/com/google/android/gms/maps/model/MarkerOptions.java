// Stand-in for Play services' com.google.android.gms.maps.model.MarkerOptions: position, title, icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class MarkerOptions {

    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Play services has no such getter; its getIcon gives the BitmapDescriptor itself.
     */
    public Bitmap getIconBitmap() {
        return icon == null ? null : icon.bitmap;
    }
}
