package com.google.android.gms.location;

/** Stand-in for Google Play services location (a host program): how often updates come. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    int priority;
    long interval, fastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
}
