/*
 * Puts each ad of MyApps.globalList on a Google map as a marker and centres the camera on the
 * stored device position. onCreate only asks the map fragment for the map; onMapReady then adds
 * the markers and fills markerList so that a tap on an info window can find its ad, store it in
 * MyApps.detailAds and call showDetail. Maps_t in the tablet package overrides showDetail to show
 * the same ad in a dialog instead.
 */
package smartphone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import application.MyApps;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorretor.wim.R;

import common.dal.Ads;
import common.dal.Category;
import common.tools.Constants;
import common.tools.Tools;

import java.util.HashMap;

/**
 * Map of the ads the last list showed (MyApps.globalList), each with its category marker, around
 * the device position. Tapping a marker's info window opens that ad.
 */
public class Maps extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Maps each marker id to its ad. It is filled in onMapReady and read by the info-window
     * listener; ids come from map.addMarker, so each added marker has its own entry.
     */
    private HashMap<String, Ads> markerList = new HashMap<String, Ads>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Nothing is drawn until onMapReady is called back with the map.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.setMyLocationEnabled(true);
        for (Ads ads : MyApps.globalList) {
            Bitmap marker = null;
            // Every category is scanned. When several categories share the ad's id, the last
            // match's marker image is used; when none does, marker stays null.
            for (Category cat : MyApps.categoryList) {
                if (cat.getIdCategory() == ads.getIdCategory())
                    marker = MyApps.imageLoader.loadImageSync(cat.getMarker());
            }
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(ads.getLatitude(), ads.getLongitude()))
                    .title(ads.getTitle())
                    .snippet(ads.getAddress());
            // Without a category image the map's default icon stays. Otherwise the image is scaled
            // to a Constants.markerSize square.
            if (marker != null)
                options.icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(marker, Constants.markerSize, Constants.markerSize)));
            // The key is the id the map gave this marker, the same id the click listener later
            // receives.
            markerList.put(map.addMarker(options).getId(), ads);
        }
        // The camera uses zoom 10 around MyApps.latitude and longitude, whatever the spread of the
        // markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApps.latitude, MyApps.longitude), 10));
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // detailAds must be set before showDetail, which reads it. A marker missing from
                // markerList would give null here.
                MyApps.detailAds = markerList.get(marker.getId());
                showDetail();
            }
        });
    }

    /**
     * Opens MyApps.detailAds; found ads (binValue 5) get the found title.
     */
    protected void showDetail() {
        Intent intent = new Intent(this, DetailAds.class);
        // The extra is 0 only when binValue is 5 and 1 otherwise; for example, binValue 2 gives 1.
        intent.putExtra("checkNatureAds", MyApps.detailAds.getBinValue() == 5 ? 0 : 1);
        startActivity(intent);
        // This is called right after startActivity, so the slide-up animation applies to this
        // launch.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the map and returns to the screen below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
