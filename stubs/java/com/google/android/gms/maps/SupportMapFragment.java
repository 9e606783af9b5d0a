package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Play services' map fragment (a host program and renderer that can't be had
 * here): a plain grey view, and a GoogleMap that keeps markers, camera and listeners.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    /** The map as the real fragment hands it, made on first use. */
    public GoogleMap getMap() {
        if (map == null)
            map = new GoogleMap(getActivity().getApplicationContext());
        return map;
    }

    /** Like the real one, the callback runs later on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    callback.onMapReady(getMap());
            }
        });
    }
}
