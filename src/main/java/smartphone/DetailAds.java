/*
 * Shows one listing taken from MyApps.detailAds: its text fields, an image gallery, a map with a
 * category marker, a share button and, optionally, a sponsored item. onCreate reads the listing
 * and the checkNatureAds extra, warns at once if the listing is already flagged, picks the marker
 * bitmap from the matching category and requests the map; onMapReady then places that marker at
 * the listing's coordinates. The menu's alert item lets the user flag the listing: checkWarning,
 * seeded from the listing in onCreateOptionsMenu, becomes 1 after confirmation, and SignalAds
 * posts that status to the server. finish recycles the marker bitmap and plays the exit animation.
 */
package smartphone;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorretor.amazon.Amazon;
import com.dorretor.wim.R;
import com.shamanland.fab.FloatingActionButton;
import com.viewpagerindicator.CirclePageIndicator;

import common.adapter.GalleryPagerAdapter;
import common.dal.Ads;
import common.dal.Category;
import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.Constants;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailAds extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Category marker bitmap, loaded in onCreate, used by onMapReady to build the map icon and
     * recycled in finish; it stays null if no category id matches the listing.
     */
    private Bitmap myMarker;
    private Ads ads;
    private GoogleMap mMap;
    private Toolbar toolbar;
    private ScrollView mScrollView;
    private TextView txt_title, txt_description, txt_address, txt_by, txt_date,txt_distance, btn_contact;
    private ProgressDialog prgDialog;
    /**
     * Kept from onCreateOptionsMenu so the flag confirmation can swap item 0's icon later.
     */
    private Menu menu;
    /**
     * 1 when the listing counts as flagged, 0 otherwise; set in onCreateOptionsMenu and by the
     * flag confirmation, and sent by SignalAds as status.
     */
    private int checkWarning;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_ads);

        // init variable
        MyApps.mInitGoogleApiClient = false;

        // Get tracker.
        MyApps application = (MyApps) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("DetailAds");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //for toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() must not be null, so the starting intent has to carry extras; 0 titles the
        // screen as a found object, 1 as a lost object, and any other value leaves the title
        // unchanged.
        int checkNatureAds = getIntent().getExtras().getInt("checkNatureAds");
        switch (checkNatureAds) {
            case 0:
                getSupportActionBar().setTitle(getString(R.string.findObject));
                break;

            case 1:
                getSupportActionBar().setTitle(getString(R.string.lostObject));
                break;
        }

        // A single non-cancellable progress dialog, reused by SignalAds while the flag request
        // runs.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);

        // The listing is handed over through the shared MyApps.detailAds field, so it must be set
        // before this activity starts; every later method reads this reference.
        ads = MyApps.detailAds;

        // Check signal warning
        if (ads.getWarning() == 1) {
            // affiche avertissement
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));

            // set dialog message
            alertDialogBuilder
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.signalWarning))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // OK only dismisses the warning; because the dialog is not cancelable,
                        // this button is the way to close it.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }

        // Initialise map onReady callback
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The ready callback arrives on the main thread after onCreate has finished, so myMarker
        // is already loaded when onMapReady uses it.
        mapFragment.getMapAsync(this);

        // Map view itself is not clickable
        mapFragment.getView().setClickable(false);

        // parent scrollView
        mScrollView = (ScrollView) findViewById(R.id.scrollView3);

        // A transparent image lies over the map; its touch listener keeps the parent ScrollView
        // from taking over drags so the map can be panned inside the scrolling page.
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // DOWN and MOVE block interception and return false so the event falls through to
                // the map beneath; UP re-enables scrolling and consumes the event, as does any
                // other action.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });




        txt_title = (TextView) findViewById(R.id.id_txt_title);
        txt_description = (TextView) findViewById(R.id.id_txt_description);
        txt_address = (TextView) findViewById(R.id.id_txt_address);
        txt_by = (TextView) findViewById(R.id.id_txt_by);
        txt_distance = (TextView) findViewById(R.id.id_txt_distance);
        txt_date = (TextView) findViewById(R.id.id_txt_date);
        btn_contact = (TextView) findViewById(R.id.id_btn_contact);

        // Opens the Contact screen with an intent that carries no extras.
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetailAds.this,Contact.class);
                startActivity(intent);
            }
        });
        // get marker
        int idCategory = ads.getIdCategory();
        // Loops over every category and loads the marker of each one whose id matches, so if
        // several match, the last one wins.
        for (Category cat: MyApps.categoryList) {
            if (cat.getIdCategory() == idCategory)
                myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());
        }


        // for gallerie
        ArrayList<String> ArrayGallerie = new ArrayList<String>();
        // The first image is always added; image2 and image3 only when non-empty, giving one to
        // three pages. Example: image2 set and image3 empty gives two pages.
        ArrayGallerie.add(ads.getGallery().getImage());
        if (ads.getGallery().getImage2().length() != 0)
            ArrayGallerie.add( ads.getGallery().getImage2());
        if (ads.getGallery().getImage3().length() != 0)
            ArrayGallerie.add(ads.getGallery().getImage3());


        ViewPager pager = (ViewPager)findViewById(R.id.viewPager);
        GalleryPagerAdapter GalleryAdapter =new GalleryPagerAdapter(this,ArrayGallerie);
        pager.setAdapter(GalleryAdapter);

        // The dot indicator is attached only when there is more than one page.
        if (ArrayGallerie.size() > 1) {
            CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
            mIndicator.setViewPager(pager);
        }
        txt_title.setText(ads.getTitle());
        txt_description.setText(ads.getDescription());
        txt_address.setText(ads.getAddress());
        // The publishBy string is joined directly to the author's pseudo; no separator is added
        // here.
        txt_by.setText(getString(R.string.publishBy) + ads.getPseudo());
        txt_date.setText(ads.getEffectDate());
        txt_distance.setText(ads.getDistance());

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs a share event, then opens the system chooser with a plain-text message
                // whose link ends in this listing's id.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("ShareDetailAds")
                        .build());

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the chosen share target from this
                // task if the task is reset from the launcher.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Title Of The Post");

                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://share.example/index.php?ads=" + ads.getIdAds());

                startActivity(Intent.createChooser(shareIntent, "Share link!"));


            }
        });

        // Affiche l'annonce de pub. sponsorisé par Amazon
        final RelativeLayout rel_sponsor = (RelativeLayout)findViewById(R.id.id_rel_sponsor);

        // MyApps.pub decides whether a sponsored item is fetched; when it is false, or when the
        // lookup reports an error, the sponsor block is hidden.
        if (MyApps.pub == true){

            final ImageView img_ads = (ImageView)findViewById(R.id.id_img_sponsor);
            final TextView title_ads =  (TextView)findViewById(R.id.id_txt_title_sponsor);
            final TextView title_description =  (TextView)findViewById(R.id.id_txt_description_spnsor);

            // The lookup is built from "All", "FR" and the listing title.
            Amazon am = new Amazon("All", "FR", ads.getTitle());
            am.GetAds(this,new Amazon.IOnResult() {
                @Override
                public void onResult(final Amazon amazon, int position) {

                    // On success the block is shown with the item's title and thumbnail, the
                    // description is set but hidden, and a tap on the block opens the item's URL
                    // in a browser.
                    rel_sponsor.setVisibility(View.VISIBLE);
                    title_ads.setText(amazon.getTitle());
                    title_description.setText(Html.fromHtml(amazon.getDescription()));
                    title_description.setVisibility(View.GONE);
                    rel_sponsor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(amazon.getUrl()));
                            startActivity(browserIntent);
                        }
                    });
                    MyApps.imageLoader.displayImage(amazon.getThumbnail(), img_ads);
                }

                @Override
                public void onError(String description) {
                    rel_sponsor.setVisibility(View.GONE);
                }
            });
        }
        else
            rel_sponsor.setVisibility(View.GONE);






    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Turns on the my-location layer, adds a marker titled with the address and drawn with the
        // category bitmap resized to Constants.markerSize on each side, then centers the camera on
        // the listing at zoom 15.
        map.setMyLocationEnabled(true);
        LatLng latLng = new LatLng(ads.getLatitude(), ads.getLongitude());

        map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(ads.getAddress())
                .icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize, Constants.markerSize))));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,15));

   }


    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alert, m);
        // Item 0 of the alert menu is the flag action; both its icon and checkWarning start from
        // the listing's warning value, where 1 shows the active icon.
        menu = m;
        if (ads.getWarning() == 1){
            checkWarning = 1;
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.alert_active));
        }
        else{
            checkWarning = 0;
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.alert));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_alert:
                // Needs a network connection, otherwise only a toast is shown. Once checkWarning
                // is 1, taps do nothing more, so the listing can be flagged at most once while
                // this screen is open.
                if (Tools.IsNetworkConnected(getApplicationContext())) {
                    if (checkWarning == 0)
                    {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(DetailAds.this, R.style.myDialog));
                        // set title
                        alertDialogBuilder.setTitle(getString(R.string.signal));
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(getString(R.string.signalContent))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // checkWarning is set before SignalAds runs, so the
                                        // request sends status 1, and the icon already shows the
                                        // flagged state whatever the server answers.
                                        checkWarning = 1;
                                        menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.alert_active));
                                        SignalAds();
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }
                }else
                    Toast.makeText(DetailAds.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
                break;

            default:
                // Unhandled items go to the superclass; handled ones break out to return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sends the flag for this listing: cas "3", the phone id, the listing id and the current
     * checkWarning as status, wrapped as a JSON string under data with action Ads.
     */
    private void SignalAds(){

        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("cas", "3");
            jsonObject.put("idPhone",MyApps.phoneId);
            jsonObject.put("idAds",ads.getIdAds());
            jsonObject.put("status",checkWarning);


            Map<String,String> nameValuePairs = new LinkedHashMap<String, String>();
            nameValuePairs.put("action","Ads");
            nameValuePairs.put("data",jsonObject.toString());

            // The progress dialog is shown in doPreExecute and cancelled in each of the three
            // outcome callbacks; errors are only logged, with no message to the user.
            CommonTask mytest = new CommonTask(new I_CommonTask() {

                @Override
                public void doPreExecute() {

                    MyLog.Write("SignalAds","doPreExecute SignalAds");
                    prgDialog.setMessage(getString(R.string.signalAds));
                    prgDialog.show();


                }

                @Override
                public void onSystemError(String sysError) {

                    MyLog.Write("SignalAds : onSystemError", sysError);
                    prgDialog.cancel();

                }

                @Override
                public void onCustomError(int numError, String msgError, JSONObject json) {

                    MyLog.Write("SignalAds : onCustomError", msgError);
                    prgDialog.cancel();

                }

                @Override
                public void onResult(JSONObject json) {

                    MyLog.Write("SignalAds : onResult", "OK");
                    prgDialog.cancel();

                }

            }, getString(R.string.url), nameValuePairs,this, "SignalAds");

            // If building the JSON throws, nothing is sent and no progress dialog appears.
            mytest.execute();
        }catch(JSONException e){
        }

    }
    @Override
    public void finish()
    {
        super.finish();
        // The null check covers listings whose category had no match, where no marker bitmap was
        // loaded.
        if (myMarker != null) myMarker.recycle();

        // The same push-down exit animation as the contact list, played for every path that ends
        // in finish().
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }
}
