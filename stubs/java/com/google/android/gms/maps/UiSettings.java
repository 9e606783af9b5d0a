package com.google.android.gms.maps;

/** Stand-in for Google Play services maps (a host program): the gesture switch is kept. */
public class UiSettings {
    boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
