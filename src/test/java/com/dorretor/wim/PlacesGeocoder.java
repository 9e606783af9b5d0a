/*
 * Replaces Geocoder under Robolectric through its two lookups. getFromLocation returns one address
 * placed at the very coordinates asked. getFromLocationName returns the fixed Lyon point for names
 * containing "Lyon" and an empty list for any other name. maxResults is ignored by both.
 */
package com.dorretor.wim;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoding service for the tests: every point is in Paris, and "Lyon" can be found. */
@Implements(Geocoder.class)
public class PlacesGeocoder {
    public static final double LYON_LAT = 45.764, LYON_LNG = 4.8357;

    /**
     * Builds a French-locale address with one address line, a postal code, a city and coordinates.
     */
    static Address address(String line, String postal, String city, double lat, double lng) {
        Address a = new Address(Locale.FRANCE);
        a.setAddressLine(0, line);
        a.setPostalCode(postal);
        a.setLocality(city);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> list = new ArrayList<>();
        // The caller's coordinates are kept, so a reverse lookup never moves the point.
        list.add(address("10 rue de Rivoli", "75001", "Paris", latitude, longitude));
        return list;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> list = new ArrayList<>();
        // The match is case-sensitive and by substring, so "69002 Lyon" matches but "lyon" does
        // not.
        if (name.contains("Lyon"))
            list.add(address("Place Bellecour", "69002", "Lyon", LYON_LAT, LYON_LNG));
        return list;
    }
}
