/*
 * Shows the detail of one of the user's own ads, read from MyApps.MydetailAds, which must be set
 * before launch. onCreate shows a warning dialog when the ad's warning value is 1 and fills the
 * text fields. It also builds one row per similar ad, a swipeable image gallery, a share button
 * and an optional sponsored block, and loads the category marker that onMapReady pins on the map.
 * The options menu offers modify, which hands the ad to ModifyAds through MyApps.ModifyAds, and
 * delete, which after confirmation sends a request through CommonTask and closes the screen on
 * success. finish releases the marker bitmap and sets the exit animation.
 */
package smartphone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DetailMyAds extends AppCompatActivity implements OnMapReadyCallback {
    private Toolbar toolbar;
    /**
     * Category marker loaded in onCreate, drawn in onMapReady and recycled in finish; it stays
     * null if no category matches.
     */
    private Bitmap myMarker;
    /**
     * The ad shown here; the menu handlers and DeleteAds read it.
     */
    private Ads ads;
    private TextView txt_title, txt_description, txt_address, txt_date, btn_contact, txt_by, txt_distance;
    private int checkWarning;
    private GoogleMap mMap;

    /**
     * Menu received in onCreateOptionsMenu and kept for later access.
     */
    private Menu menu;

    private LinearLayout lin_item, mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Progress dialog made non-cancellable in onCreate and shown while DeleteAds runs.
     */
    private ProgressDialog prgDialog;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.detail_myads);

        MyApps.mInitGoogleApiClient = false;

        // Reports a screen view named DetailMyAds to the application's default analytics tracker.
        MyApps application = (MyApps) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("DetailMyAds");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);

        // Comes from shared state set by the caller; the warning check below dereferences it, so
        // it must be non-null.
        ads = MyApps.MydetailAds;

        // A warning value of 1 opens a dialog that cannot be dismissed by back or an outside tap,
        // only by its OK button.
        if (ads.getWarning() == 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
            alertDialogBuilder.setTitle(getString(R.string.warning));

            // set dialog message
           alertDialogBuilder.setMessage(getString(R.string.signalWarning))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();


        }

        // Requests the map asynchronously; onMapReady places the marker once it arrives.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The toolbar title is the fixed lostObject string, not the ad's own title.
        getSupportActionBar().setTitle(getString(R.string.lostObject));

        /* REFERENCE */
        txt_title = (TextView) findViewById(R.id.id_txt_title);
        txt_description = (TextView) findViewById(R.id.id_txt_description);
        txt_address = (TextView) findViewById(R.id.id_txt_address);
        txt_by = (TextView) findViewById(R.id.id_txt_by);
        txt_distance = (TextView) findViewById(R.id.id_txt_distance);
        txt_date = (TextView) findViewById(R.id.id_txt_date);
        lin_item = (LinearLayout) findViewById(R.id.id_lin_item);

        mScrollView = (ScrollView) findViewById(R.id.scrollView3);

        // Overlay above the map: down and move stop the ScrollView from intercepting, so drags can
        // reach the map, and up restores interception; returning false leaves those events
        // unconsumed.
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



        // Add one item view per similar ad, or an empty view if there are none
        if (ads.getSimilaryAdsList() != null) {
            for (int i = 0; i < ads.getSimilaryAdsList().size(); i++) {
                // Declared final so that this row's click listener captures its own ad.
                final Ads similarAds = ads.getSimilaryAdsList().get(i);

                LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so layout params are supplied when the row is added
                // below.
                final View itemView = inflater.inflate(R.layout.ads_item_list, null);

                RelativeLayout rel_item = (RelativeLayout) itemView.findViewById(R.id.id_rel_item);
                // Tapping a row hands that ad to DetailAds through MyApps.detailAds with
                // checkNatureAds set to 1; this screen stays open beneath it.
                rel_item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyApps.detailAds = similarAds;
                        Intent intentDetailAds = new Intent(DetailMyAds.this, DetailAds.class);
                        Bundle extras = new Bundle();
                        extras.putInt("checkNatureAds", 1);
                        intentDetailAds.putExtras(extras);
                        startActivity(intentDetailAds);


                    }
                });

                TextView txt_title = (TextView) itemView.findViewById(R.id.id_txt_title);
                TextView txt_by = (TextView) itemView.findViewById(R.id.id_txt_by);
                TextView txt_date = (TextView) itemView.findViewById(R.id.id_txt_date);
                TextView txt_distance = (TextView) itemView.findViewById(R.id.id_txt_distance);
                ImageView imgAds = (ImageView) itemView.findViewById(R.id.id_img_ads);
                ImageView imgAvatar = (ImageView) itemView.findViewById(R.id.id_img_avatar);
                ImageView img_warning = (ImageView) itemView.findViewById(R.id.id_img_warning);
                ImageView img_category = (ImageView) itemView.findViewById(R.id.id_img_category);

                int categoryId = similarAds.getIdCategory();

                // The category icon is loaded into the row asynchronously by the shared image
                // loader.
                MyApps.imageLoader.displayImage(similarAds.getCategory().getIcone(), img_category);

                txt_title.setText(similarAds.getTitle());
                txt_date.setText(similarAds.getEffectDate());
                // The row's by-line uses a literal prefix, whereas the main ad further down uses
                // the publishBy string.
                txt_by.setText("Par : " + similarAds.getPseudo());
                txt_distance.setText(similarAds.getDistance());
                // INVISIBLE, rather than GONE, keeps the warning icon's space in the row when it
                // is hidden.
                if (similarAds.getWarning() == 1) {
                    img_warning.setVisibility(View.VISIBLE);
                } else {
                    img_warning.setVisibility(View.INVISIBLE);
                }


                // The first gallery image serves as the row thumbnail; the row is then added at
                // index i, which keeps list order, so the third similar ad lands at position 2.
                MyApps.imageLoader.displayImage(similarAds.getGallery().getImage(), imgAds);


                ((ViewGroup) findViewById(R.id.id_lin_item)).addView(itemView, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            }
        } else {

            // Placeholder row with black text, added at index 0 with wrap-content height.
            LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View itemView = inflater.inflate(R.layout.emptyads, null);

            TextView txt_empty = (TextView) itemView.findViewById(R.id.id_txt_vide);

            txt_empty.setText(getString(R.string.similarityEmpty));
            txt_empty.setTextColor(getResources().getColor(R.color.black));

            ((ViewGroup) findViewById(R.id.id_lin_item)).addView(itemView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }


        // Same marker lookup as for bureaus but over MyApps.categoryList; without a break, the
        // last match wins, and loadImageSync blocks until the image loads.
        int categoryId = ads.getIdCategory();
        for (Category cat : MyApps.categoryList) {
            if (cat.getIdCategory() == categoryId) {
                myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());
            }
        }

        // The first image is always added; the second and third are added only when non-empty. For
        // example, an empty image2 and a set image3 give two pages.
        ArrayList<String> arrayGallerie = new ArrayList<String>();

        arrayGallerie.add(ads.getGallery().getImage());
        if(ads.getGallery().getImage2().length() != 0){
            arrayGallerie.add(ads.getGallery().getImage2());
        }
        if(ads.getGallery().getImage3().length() != 0){
            arrayGallerie.add(ads.getGallery().getImage3());
        }



        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);

       GalleryPagerAdapter galleryAdapter = new GalleryPagerAdapter(DetailMyAds.this, arrayGallerie);
        pager.setAdapter(galleryAdapter);
        // Page dots are attached only for more than one image, so a single image shows no
        // indicator.
        if(arrayGallerie.size() > 1) {
            CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(pager);
        }


        txt_title.setText(ads.getTitle());
        txt_description.setText(ads.getDescription());
        txt_address.setText(ads.getAddress());
        // The by-line is the publishBy string followed directly by the pseudo.
        txt_by.setText(getString(R.string.publishBy) + ads.getPseudo());
        txt_date.setText(ads.getEffectDate());
        txt_distance.setText(ads.getDistance());


        //partage de l'annonce
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Shares a plain-text link built from the ad id; the clear-when-task-reset flag removes
        // the chosen app from this task when the task is reset from the launcher.
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
                share.putExtra(Intent.EXTRA_TEXT, "http://links.example/index.php?ads=" + ads.getIdAds());
                startActivity(Intent.createChooser(share, "Share link!"));
            }
        });

        /** AMAZON **/

        final RelativeLayout rel_sponsor = (RelativeLayout) findViewById(R.id.id_rel_sponsor);
        // The sponsored block appears only when MyApps.pub is true; the Amazon helper is queried
        // with the ad title, and the block stays hidden on error or when pub is off.
        if (MyApps.pub) {
            final ImageView img_ads = (ImageView) findViewById(R.id.id_img_sponsor);
            final TextView title_ads = (TextView) findViewById(R.id.id_txt_title_sponsor);
            final TextView title_description = (TextView) findViewById(R.id.id_txt_description_spnsor);

            Amazon am = new Amazon("All","FR", ads.getTitle());

            am.GetAds(this, new Amazon.IOnResult() {
                @Override
                public void onResult(final Amazon amazon, int position) {
                    // Fills the block from the returned item: the description is parsed as HTML
                    // but then hidden, and a tap opens the item's URL with ACTION_VIEW.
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
                public void onError(String msg) {
                    rel_sponsor.setVisibility(View.GONE);

                }
            });
        } else {
            rel_sponsor.setVisibility(View.GONE);
        }

    }




    @Override
    public void onMapReady(GoogleMap map) {

        // Pins the ad with its address as the marker title and the resized category marker,
        // centred at zoom 15; unlike the bureau screen, no map UI settings are changed here.
        LatLng latLng = new LatLng(ads.getLatitude(), ads.getLongitude());
        map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(ads.getAddress())
                .icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize, Constants.markerSize)))
        );
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    //MENU SUPRESSION MODIFICATION//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.modifyanddelete, menu);
        // Keeps the menu in the field; returning true shows the modify and delete items.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_delete:
                // Delete is offered only with a network connection; otherwise a toast is shown and
                // nothing else happens. The confirmation cannot be cancelled, so it must be
                // answered yes or no.
                if(Tools.IsNetworkConnected(getApplicationContext())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
                    alertDialogBuilder.setTitle(getString(R.string.delete));

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(getString(R.string.deleteContent))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // DeleteAds starts the request and the dialog is dismissed
                                    // right away, before the request completes.
                                    DeleteAds();
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }else{
                    Toast.makeText(this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.menu_modify:
                // Hands the ad to ModifyAds through shared state and finishes, so going back from
                // the edit screen does not return here.
                MyApps.ModifyAds = ads;
                Intent intentDetailAds = new Intent(this, ModifyAds.class);
                startActivity(intentDetailAds);
                finish();
                return true;

            // The toolbar up arrow closes the screen through the overridden finish.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Sends the delete request: a JSON object holding cas "6", the phone id and the ad id travels
     * as the data field next to action "Ads" to the R.string.url endpoint. Through CommonTask's
     * callbacks, doPreExecute shows the progress dialog, both error paths log and close it while
     * leaving the screen open, and onResult closes it and finishes the activity.
     */
    @SuppressWarnings("unchecked")
    private void DeleteAds(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cas", "6");
            jsonObject.put("idPhone", MyApps.phoneId);
            jsonObject.put("idAds", ads.getIdAds());
            // LinkedHashMap keeps the fields in insertion order, action before data.
            Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();

            nameValuePairs.put("action", "Ads");
            nameValuePairs.put("data", jsonObject.toString());

            CommonTask mytest = new CommonTask(new I_CommonTask() {

                @Override
                public void doPreExecute() {
                    MyLog.Write("DeleteAds", "doPreExecute DeleteAds");

                    prgDialog.setMessage(getString(R.string.deleteAds));
                    prgDialog.show();


                }

                @Override
                public void onSystemError(String msgError) {
                    MyLog.Write("DeleteAds : onSystemError", msgError);
                    prgDialog.cancel();
                }

                @Override
                public void onCustomError(int numError, String msgError, JSONObject jsonObject) {
                    MyLog.Write("DeleteAds : onCustomError", msgError);
                    prgDialog.cancel();

                }

                @Override
                public void onResult(JSONObject jsonObject) {
                    MyLog.Write("DeleteAds : onResult", "OK");
                    prgDialog.cancel();
                    // After a successful delete the screen closes, returning to the previous one
                    // through the overridden finish.
                    finish();
                }

            }, getString(R.string.url), nameValuePairs, this, "DeleteAds");
            mytest.execute();
        } catch (JSONException e) {
        }
    }

    /**
     * Runs super.finish first, then releases the marker bitmap and sets the push-down exit
     * animation; both modify and a successful delete end here.
     */
    public void finish() {
        super.finish();
        if (myMarker != null) myMarker.recycle();

        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }
}
