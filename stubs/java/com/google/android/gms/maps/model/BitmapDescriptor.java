package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Play services maps (a host program): a marker's picture. */
public class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
