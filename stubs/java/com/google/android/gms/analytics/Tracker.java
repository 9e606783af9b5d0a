package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics (a host service): records nothing. */
public class Tracker {
    public void setScreenName(String screenName) {}

    public void send(Map<String, String> hit) {}

    public void enableExceptionReporting(boolean enabled) {}

    public void enableAdvertisingIdCollection(boolean enabled) {}

    public void enableAutoActivityTracking(boolean enabled) {}
}
