package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' fused location (a host program): hands the request on to
 * Android's LocationManager, GPS provider.
 */
public class FusedLocationProviderApi {
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener forward = listener::onLocationChanged;
        client.locationUpdates.add(forward);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0, forward, Looper.getMainLooper());
    }
}
