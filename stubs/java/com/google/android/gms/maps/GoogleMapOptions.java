package com.google.android.gms.maps;

/** Stand-in for Google Play services maps (a host program): nothing draws a map, so no option is read. */
public class GoogleMapOptions {
    public GoogleMapOptions liteMode(boolean enabled) {
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }
}
