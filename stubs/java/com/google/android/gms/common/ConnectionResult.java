package com.google.android.gms.common;

/** Stand-in for Google Play services (a host program): the outcome of a connection. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
