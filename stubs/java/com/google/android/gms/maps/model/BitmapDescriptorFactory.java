package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for Google Play services maps (a host program). */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
