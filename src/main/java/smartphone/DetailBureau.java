/*
 * Shows the detail screen for one Bureau record taken from MyApps.detailBureau, which must be set
 * before this activity starts. onCreate fills the toolbar and text fields, loads the category
 * marker bitmap synchronously into myMarker, and wires the phone, mail and directions rows to
 * external intents. When the map fragment delivers its map, onMapReady reads the same bureau and
 * myMarker to pin the location and centre the camera. A transparent overlay lets the map receive
 * drags inside the scroll view, and finish releases the marker bitmap and sets the closing
 * animation.
 */
package smartphone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorretor.wim.R;

import common.dal.Bureau;
import common.dal.Category;
import common.tools.Constants;
import common.tools.Tools;

public class DetailBureau  extends AppCompatActivity implements OnMapReadyCallback {

    private Toolbar toolbar;
    /**
     * Category marker loaded in onCreate, drawn in onMapReady and recycled in finish; it stays
     * null when no category id matches the bureau's.
     */
    private Bitmap myMarker;
    private TextView txt_title,txt_phone,txt_mail,txt_address;
    private ImageView img_phone,img_mail; 
    /**
     * Record shown on this screen; onCreate, every click handler and onMapReady read it.
     */
    private Bureau bureau;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_bureau);
        MyApps.mInitGoogleApiClient = false;


        // Reports a screen view named DetailBureau to the application's default analytics tracker.
        MyApps application = (MyApps) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("DetailBureau");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Comes from shared application state rather than the intent, and must be non-null because
        // the title line below dereferences it.
        bureau = MyApps.detailBureau;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose tap reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(bureau.getTitle());
        /*SET TEXT*/
        txt_title = (TextView) findViewById(R.id.id_txt_titleAddress);
        txt_address = (TextView) findViewById(R.id.id_txt_address);
        img_mail = (ImageView) findViewById(R.id.imageView4);
        txt_mail = (TextView) findViewById(R.id.id_txt_mail);
        img_phone = (ImageView) findViewById(R.id.imageView2);
        txt_phone = (TextView) findViewById(R.id.id_txt_phone);
        /*MAP*/
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Requests the map asynchronously; onMapReady is called back with it.
        mapFragment.getMapAsync(this);
        mapFragment.getView().setClickable(false);

        mScrollView = (ScrollView) findViewById(R.id.scrollView5);

        // The zoom icon opens the full MapsBureau screen and finishes this one, so going back from
        // there does not return to this detail.
        ImageView img_zoom = (ImageView) findViewById(R.id.id_img_zoom);
        img_zoom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentMaps = new Intent(DetailBureau.this, MapsBureau.class);
                startActivity(intentMaps);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                finish();
            }
        });

        // Overlay above the map inside the ScrollView: on down and move it asks the ScrollView not
        // to intercept, so a drag can move the map instead of scrolling the page, and on up it
        // hands interception back. Returning false leaves the event unconsumed.
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumeTouchEvent = false;

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        break;
                    case MotionEvent.ACTION_UP:
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                        consumeTouchEvent = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    // Other actions, such as cancel, are consumed without changing interception.
                    default:
                        consumeTouchEvent = true;
                        break;
                }

                return consumeTouchEvent;
            }
        });

        /*CHARGEMENT DES MARKERS*/
        int categoryId = bureau.getIdCategory();
        for (Category cat:
                MyApps.categoryBureau) {
            if (cat.getIdCategory() == categoryId) {
                myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());
            }
        }
        /*GESTION DU TEXTE*/
        txt_title.setText(bureau.getTitle());
        txt_address.setText(bureau.getAddress());
        // A null and an empty phone both show the none string; for example "" gives R.string.none,
        // while "0102" is shown as is.
        if (bureau.getPhone() != null) {
            if (bureau.getPhone().length() == 0) {
                txt_phone.setText(getString(R.string.none));
            } else {
                txt_phone.setText(bureau.getPhone());
            }
        }else{
            txt_phone.setText(getString(R.string.none));
        }

        // Same rule as the phone, but a missing mail shows the nonee string.
        if(bureau.getMail() !=  null) {
            if (bureau.getMail().length() == 0) {
                txt_mail.setText(getString(R.string.nonee));
            } else {
                txt_mail.setText(bureau.getMail());
            }
        }else{
            txt_mail.setText(getString(R.string.nonee));
        }
        /*AJOUT DE FONCTIONALITE*/
        RelativeLayout rel_phone = (RelativeLayout) findViewById(R.id.id_rel_phone);
        rel_phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The phone is checked again at tap time; ACTION_DIAL opens the dialer with the
                // tel: number filled in and leaves the user to place the call.
                if (bureau.getPhone() != null && bureau.getPhone().length() != 0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + bureau.getPhone()));
                    startActivity(intent);
                } else {
                    Toast.makeText(DetailBureau.this, "Aucun numéro de téléphone disponible", Toast.LENGTH_SHORT).show();
                }
            }
        });


        RelativeLayout rel_mail = (RelativeLayout) findViewById(R.id.id_rel_mail);
        rel_mail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI targets mail apps, and the chooser asks the
                // user to pick one each time.
                if (bureau.getMail() != null && bureau.getMail().length() != 0) {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + bureau.getMail()));
                    startActivity(Intent.createChooser(emailIntent, "Envoyer avec :"));
                } else {
                    Toast.makeText(DetailBureau.this, "Aucune adresse mail de disponible", Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout rel_goto = (RelativeLayout) findViewById(R.id.id_rel_goto);
        rel_goto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds a directions URL whose daddr is "latitude,longitude"; for example 48.85
                // and 2.35 give daddr=48.85,2.35. ACTION_VIEW lets a maps app or a browser handle
                // it.
                String uri = "http://maps.google.com/maps?daddr="+bureau.getLatitude()+","+bureau.getLongitude() ;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Enables all map gestures and turns on the my-location layer.
        UiSettings mapUiSettings = map.getUiSettings();
        mapUiSettings.setAllGesturesEnabled(true);
        map.setMyLocationEnabled(true);

        LatLng latLng = new LatLng(bureau.getLatitude(), bureau.getLongitude());

        // The icon is myMarker scaled to a Constants.markerSize square; the info window shows the
        // title and the address.
        map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(bureau.getTitle())
                .snippet(bureau.getAddress())
                .icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize, Constants.markerSize)))
        );
        // Centres on the bureau at zoom level 15, without animation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));



        // A map tap opens MapsBureau but, unlike the zoom icon, keeps this screen on the back
        // stack.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                Intent intentMaps = new Intent(DetailBureau.this, MapsBureau.class);
                startActivity(intentMaps);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar up arrow closes the screen through the overridden finish.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs super.finish first, then releases the marker bitmap and sets the push-down exit
     * animation.
     */
    public void finish() {
        super.finish();
        if (myMarker != null) myMarker.recycle();

        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

}
