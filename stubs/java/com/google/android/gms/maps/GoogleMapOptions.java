package com.google.android.gms.maps;

/** Stand-in for Google Play services maps (a host program): the options are kept, nothing draws them. */
public class GoogleMapOptions {
    boolean liteMode, mapToolbarEnabled = true, zoomGesturesEnabled = true;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
        return this;
    }
}
