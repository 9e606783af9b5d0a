/*
 * Shows one ad, read from the shared MyApps.detailAds, in a full-screen dialog on tablets: a small
 * static map with a category marker, an image gallery, the ad's text fields, a contact button, a
 * share button and an optional sponsored block. onCreate sets the untitled dialog style before
 * onCreateView builds the whole screen. onCreateView adds the map fragment to the child fragment
 * manager, and onDestroyView takes it out again. The category marker bitmap sits in a field that
 * both the view setup and the asynchronous map callback fill from MyApps.categoryList.
 */
package tablet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import application.MyApps;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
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
import common.tools.Constants;
import common.tools.Tools;

import java.util.ArrayList;

/**
 * The ad comes from a static field at each view creation, not from fragment arguments, so a
 * recreated dialog shows whatever MyApps.detailAds holds at that moment.
 */
public class DetailAds_t extends DialogFragment {
    /**
     * The instance created here is replaced in onCreateView by a lite-mode instance, and
     * onDestroyView re-reads the field from the child manager. getFragment therefore returns
     * whichever of these is current.
     */
    private SupportMapFragment mSupportMapFragment = new SupportMapFragment();
    private Ads detailAds;
    /**
     * Holds its last value when no category matches the ad's id; on a fresh dialog it is null in
     * that case.
     */
    private Bitmap myMarker;


    public SupportMapFragment getFragment() {
        return mSupportMapFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's own title bar, since the layout's toolbar carries the
        // title.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.detailads_t, container, false);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(getResources().getColor(R.color.primaryColor));

        toolbar.setTitle(getActivity().getString(R.string.possibleResponse));

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);


        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Every later step reads this field, including the map callback that runs after this
        // method returns, so it must be non-null here.
        detailAds = MyApps.detailAds;

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Lite mode with the map toolbar off gives a static, non-interactive map picture of the
        // ad's location.
        GoogleMapOptions options = new GoogleMapOptions()
                .liteMode(true)
                .mapToolbarEnabled(false);
        mSupportMapFragment = SupportMapFragment.newInstance(options);
        // commit() is asynchronous, so the fragment attaches later; getMapAsync below waits for
        // the map rather than touching it now.
        transaction.add(R.id.map, mSupportMapFragment).commit();



        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {

                        // Clearing first leaves exactly one marker, the ad's, on the map.
                        googleMap.clear();

                        // Marker image of the ad's category
                        int categoryId = detailAds.getIdCategory();
                        // The loop does not stop at the first hit, so if several categories share
                        // the id, the marker of the last match is used. loadImageSync loads the
                        // image on the calling thread.
                        for (Category cat : MyApps.categoryList) {
                            if (cat.getIdCategory() == categoryId) {
                                myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());

                            }
                        }

                        LatLng latLng = new LatLng(detailAds.getLatitude(), detailAds.getLongitude());

                        // Both width and height are Constants.markerSize_tablette, so the icon is
                        // drawn square whatever the source bitmap's shape.
                        googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(detailAds.getAddress())
                                .icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette)))

                        );

                        // Zoom 15 centres the camera on the ad at street scale.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

                    }
                }
            });

        }


        // Only a warning value of exactly 1 shows this non-cancelable notice over the detail view.
        // Its single OK button just closes it.
        if (detailAds.getWarning() == 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.myDialog));

            // set title
            alertDialogBuilder.setTitle(getString(R.string.warning));

            // set dialog message
            alertDialogBuilder
                    .setMessage(getString(R.string.signalWarning))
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

        final ScrollView scrollView = (ScrollView) v.findViewById(R.id.scrollView3);


        ImageView transparentImage = (ImageView) v.findViewById(R.id.transparent_image);

        TextView txt_title = (TextView) v.findViewById(R.id.id_txt_detail_title);
        TextView txt_description = (TextView) v.findViewById(R.id.id_txt_detail_description);
        TextView txt_address = (TextView) v.findViewById(R.id.id_txt_address);
        TextView txt_by = (TextView) v.findViewById(R.id.id_txt_detail_by);
        TextView txt_distance = (TextView) v.findViewById(R.id.id_txt_distance);
        TextView txt_date = (TextView) v.findViewById(R.id.id_txt_detail_date);
        TextView btn_contact = (TextView) v.findViewById(R.id.id_btn_contact);


        // The contact dialog is shown through getFragmentManager(), so it is a sibling of this
        // dialog, not a child. It receives no arguments here.
        btn_contact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fm = getFragmentManager();
                Contact_t dialog = new Contact_t();
                dialog.show(fm, "Sample Fragment");

            }
        });

        // This repeats the lookup done in onMapReady, but runs synchronously during view creation.
        int categoryId = detailAds.getIdCategory();

        for (Category cat : MyApps.categoryList) {
            if (cat.getIdCategory() == categoryId) {
                myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());

            }
        }

        // The first image is added with no empty check, while the second and third are added only
        // when non-empty. For example, image2 "" and image3 "b.jpg" give a two-entry list of image
        // and b.jpg.
        ArrayList<String> arrayGallerie = new ArrayList<>();
        arrayGallerie.add(detailAds.getGallery().getImage());

        if (detailAds.getGallery().getImage2().length() != 0) {
            arrayGallerie.add(detailAds.getGallery().getImage2());
        }

        if (detailAds.getGallery().getImage3().length() != 0) {
            arrayGallerie.add(detailAds.getGallery().getImage3());
        }

        ViewPager pager = (ViewPager) v.findViewById(R.id.viewPager);
        GalleryPagerAdapter galleryAdapter = new GalleryPagerAdapter(getActivity(), arrayGallerie);

        pager.setAdapter(galleryAdapter);

        // The page indicator is bound only when there are at least two pages; with a single image
        // it stays unbound.
        if (arrayGallerie.size() > 1) {
            CirclePageIndicator mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
            mIndicator.setViewPager(pager);
        }

        txt_title.setText(detailAds.getTitle());
        txt_description.setText(detailAds.getDescription());
        txt_address.setText(detailAds.getAddress());
        // The resource text is joined directly to the pseudonym, so any separating space must be
        // part of the publishBy string.
        txt_by.setText(getString(R.string.publishBy) + detailAds.getPseudo());
        txt_date.setText(detailAds.getEffectDate());
        txt_distance.setText(detailAds.getDistance());

        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab2);
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is shared as plain text. It ends with the ad's id as the value of the
                // ads query parameter, so ad 42 ends in ads=42.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the chosen share target from the
                // task when the task is reset.
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
                share.putExtra(Intent.EXTRA_TEXT, "http://share.lostfound.example/index.php?ads=" + detailAds.getIdAds());

                startActivity(Intent.createChooser(share, "Share link!"));
            }
        });

        final RelativeLayout rel_sponsor = (RelativeLayout) v.findViewById(R.id.id_rel_sponsor);
        // MyApps.pub switches the sponsored block. When it is false, the block is hidden at once
        // and no request is made.
        if (MyApps.pub) {
            final ImageView img_ads = (ImageView) v.findViewById(R.id.id_img_sponsor);
            final TextView title_ads = (TextView) v.findViewById(R.id.id_txt_title_sponsor);
            final TextView title_description = (TextView) v.findViewById(R.id.id_txt_description_spnsor);
            // The ad's title is passed as the third argument. The block becomes visible only in
            // onResult and is hidden in onError.
            Amazon am = new Amazon("All", "FR", detailAds.getTitle());
            am.GetAds(getActivity(), new Amazon.IOnResult() {
                @Override
                public void onResult(final Amazon amazon, int position) {
                    rel_sponsor.setVisibility(View.VISIBLE);
                    title_ads.setText(amazon.getTitle());
                    // The sponsor description arrives as HTML and is rendered with Html.fromHtml.
                    title_description.setText(Html.fromHtml(amazon.getDescription()));
                    rel_sponsor.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getActivity() is evaluated at click time, when the dialog's host
                            // activity is expected to be attached.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(amazon.getUrl()));
                            getActivity().startActivity(browserIntent);
                        }
                    });

                    MyApps.imageLoader.displayImage(
                            amazon.getThumbnail(),
                            img_ads
                    );


                }

                @Override
                public void onError(String msg) {
                    rel_sponsor.setVisibility(View.GONE);
                }
            });
        } else {
            rel_sponsor.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Re-reads the map fragment currently attached under R.id.map in the child fragment
        // manager, and removes it there.
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(
                R.id.map);
        if (mSupportMapFragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.remove(mSupportMapFragment);
            // commitNowAllowingStateLoss removes the fragment immediately and does not throw after
            // state has been saved. This leaves R.id.map empty before the next onCreateView adds a
            // new map.
            fragmentTransaction.commitNowAllowingStateLoss();
        }
    }



}
