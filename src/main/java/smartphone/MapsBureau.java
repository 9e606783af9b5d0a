/*
 * Shows every office in MyApps.BureauList as a marker on a Google map, using the image of its
 * category. The map arrives asynchronously in onMapReady, which adds the markers and records
 * marker id to Bureau in markerList so a tapped info window can find its office and open
 * DetailBureau. The camera centres on MyApps.detailBureau when it is set, otherwise on the first
 * own-location fix. finish adds a fade transition and recycles the last loaded marker bitmap.
 */
package smartphone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import application.MyApps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorretor.wim.R;

import common.dal.Bureau;
import common.dal.Category;
import common.tools.Constants;
import common.tools.Tools;

import java.util.HashMap;

public class MapsBureau extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Holds the most recently loaded category image; when no category matches a bureau, the
     * previous bureau's image is reused, and for the first bureau it stays null.
     */
    private Bitmap myMarker;
    /**
     * Keyed by Marker.getId() so the info-window click can map a marker back to its Bureau.
     */
    private HashMap<String, Bureau> markerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.bureauList));
        markerList = new HashMap<String, Bureau>();

        // Try to obtain the map from the SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called with the map once it is ready.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // Shows the blue own-location dot; this needs location permission granted at run time.
        map.setMyLocationEnabled(true);
        for (int h = 0; h < MyApps.BureauList.size(); h++) {
            Bureau bureau = MyApps.BureauList.get(h);
            LatLng pos = new LatLng(bureau.getLatitude(), bureau.getLongitude());

            int j = bureau.getIdCategory();
            // The loop does not stop at a match, so if several categories share the id, the last
            // one's image is used.
            for (Category cat : MyApps.categoryBureau) {
                if (cat.getIdCategory() == j) {
                    myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());
                }
            }

            Marker marker = map.addMarker(new MarkerOptions()
                    .position(pos)
                    .title(bureau.getTitle())
                    .snippet(bureau.getAddress())
                    .icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize, Constants.markerSize))));
            markerList.put(marker.getId(), bureau);
        }
        // A selected office is shown close up at zoom 15, while the user's own position uses the
        // wider zoom 10.
        if (MyApps.detailBureau != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(MyApps.detailBureau.getLatitude(), MyApps.detailBureau.getLongitude()), 15);
            map.animateCamera(cameraUpdate);
        } else {
            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10);
                    map.animateCamera(cameraUpdate);
                    // The listener is removed after the first fix, so later movement does not keep
                    // re-centring the camera.
                    map.setOnMyLocationChangeListener(null);
                }
            });
        }

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Because detailBureau stays set, the next time this map opens it centres on this
                // office at zoom 15.
                MyApps.detailBureau = markerList.get(marker.getId());
                Intent intentDetailBureau = new Intent(MapsBureau.this, DetailBureau.class);
                startActivity(intentDetailBureau);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                // This activity finishes, so leaving DetailBureau does not return to the map.
                MapsBureau.this.finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The transition is set right after super.finish so it applies to this exit; the recycled
     * bitmap is the last one loaded in onMapReady.
     */
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.fade, R.anim.hold);
        if (myMarker != null)
            myMarker.recycle();
    }
}
