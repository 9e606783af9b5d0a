/*
 * Shows the signed-in user's own ads on a tablet screen, with a list on one side and a detail
 * panel for the selected ad. onCreateView wires the buttons and the embedded map, then loads the
 * list from the server, or from the text cached under "AdsMyList" when offline. ExploitJson turns
 * the reply into Ads objects, binds the list adapter and passes the first ad to ShowDetail.
 * ShowDetail fills the map, gallery, similar-ads strip and sponsor block, and stores the ad in
 * detailads, which the delete, modify and share actions and the async map callback read later. The
 * selected ad and the whole list are also published through static MyApps fields for other
 * screens.
 */
package tablet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import common.adapter.GalleryPagerAdapter_t;
import common.adapter.SimpleAdsListAdapter;
import common.dal.Ads;
import common.dal.Category;
import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.Constants;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by MainActivity_t, since onResume casts its activity to that type.
 */
public class AdsMyList_t extends Fragment{
	private View view;
	private Tracker mTracker;
	private View fab;
	/**
	 * proximityAdsList holds the parsed "MyAds" entries, lastyAdsList is created empty and passed
	 * to the adapter as is, and similaryAdsList is rebuilt for each ad during parsing.
	 */
	private ArrayList<Ads> similaryAds,proximityAdsList,similaryAdsList,lastyAdsList;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private SupportMapFragment mSupportMapFragment;
	private ProgressDialog prgDialog;
	private SimpleAdsListAdapter adapter;
	private LinearLayout rel_loading;
	/**
	 * Ad currently shown in the detail panel; stays null until ShowDetail first runs, and is read
	 * by the delete, modify, share and map actions.
	 */
	private Ads detailads;
	/**
	 * Category marker bitmap shared between ShowDetail and the map callback; if no category
	 * matches, the bitmap from the previous ad is kept.
	 */
	private Bitmap myMarker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		//Analytique
		MyApps application = (MyApps) getActivity().getApplication();
		// Sends one analytics screen view each time the fragment is created, not on every resume.
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("AdsMyList");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity_t) getActivity()).onSectionAttached(4);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.myadslist_t, container, false);
		
		// The dialog cannot be dismissed by the user, so it stays up during a delete request until
		// one of the task callbacks cancels it.
		prgDialog = new ProgressDialog(getActivity());
        prgDialog.setCancelable(false);
		
        TextView btn_delete = (TextView) view.findViewById(R.id.id_btn_delete);
        TextView btn_modify= (TextView) view.findViewById(R.id.id_btn_modify);
        mRecyclerView = (RecyclerView ) view.findViewById(R.id.cardList);
		fab = view.findViewById(R.id.fab);
		rel_loading = (LinearLayout) view.findViewById(R.id.id_rel_loading);
		
		//Bouton Google map
		ImageView img_maps = (ImageView) view.findViewById(R.id.id_img_maps);
		img_maps.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Opens the full-screen map activity with a slide-in transition.
		        Intent intentDetailProduct=new Intent(getActivity(),Maps_t.class);
		        startActivity(intentDetailProduct);
		        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		//Ecouteurs
		btn_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeleteAds();
			}
		});
		
		btn_modify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The ad is passed to ModifyAds_t through the static MyApps.ModifyAds field, not
				// through intent extras.
				MyApps.ModifyAds=detailads;
				Intent intentDetailAds=new Intent(getActivity(), ModifyAds_t.class);
				startActivity(intentDetailAds);
			}
		});
		
		//Creation de Recycler view
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		// The share button used here is fab2, wired in ShowDetail; this one stays hidden.
		fab.setVisibility(View.GONE);
		
		//Creation de Mapfragment dynamiquement
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Reuses a map fragment the child manager already holds, so a second map is not stacked
        // into R.id.map. Otherwise a new one with zoom gestures is created and replaces the
        // container's content.
        if (mSupportMapFragment == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
		    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		    GoogleMapOptions options = new GoogleMapOptions().zoomGesturesEnabled(true);
		    mSupportMapFragment = SupportMapFragment.newInstance(options);
		    fragmentTransaction.replace(R.id.map, mSupportMapFragment).commit();
        }
		
		//On lance la recuperation de la liste
        if (Tools.IsNetworkConnected(getActivity().getApplicationContext())){
		    GetAdsList();
        }else{
        	Toast.makeText(getActivity(), getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
        	// Offline path: reads the JSON kept under "AdsMyList", the same key the online request
        	// passes to CommonTask, and parses it as if it came from the server.
        	String jsonBdd = Tools.ReadFileAsString(getActivity().getApplicationContext(), "AdsMyList");
        	JSONObject j;
			try {
				j = new JSONObject(jsonBdd);
				ExploitJson(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
		return view;
	}	
	
	/**
	 * Builds the list request: a JSON body with cas "4", the user's email, position and language,
	 * sent as the form fields action=Ads and data=<json>. LinkedHashMap keeps the fields in
	 * insertion order. A successful reply goes to ExploitJson.
	 */
	private void GetAdsList(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cas", "4");
			jsonObject.put("email", MyApps.email);
			jsonObject.put("latitude", MyApps.latitude);
			jsonObject.put("longitude", MyApps.longitude);
			jsonObject.put("Language", Locale.getDefault().getLanguage());
			
			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Ads");
			nameValuePairs.put("data", jsonObject.toString());
			
			CommonTask mytest = new CommonTask(new I_CommonTask() {		
				
				@Override
				public void doPreExecute() {
					MyLog.Write("RecycleList", "doPreExecute GetAdsList");
					// The list stays hidden and the loading panel visible until ExploitJson shows
					// the list and ShowDetail hides the panel, or an error hides both.
					mRecyclerView.setVisibility(View.GONE);
					rel_loading.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("RecycleList : onSystemError", msgError);
					// The callback may arrive after the fragment is detached, so the toast is only
					// shown while an activity is attached.
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
					// On failure the list becomes INVISIBLE, keeping its layout space, and the
					// loading panel is removed.
					mRecyclerView.setVisibility(View.INVISIBLE);
					rel_loading.setVisibility(View.GONE);
				}
				
				@Override
				public void onCustomError(int numError, String msgError, JSONObject json) {
					MyLog.Write("RecycleList : onCustomError", msgError);
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
					mRecyclerView.setVisibility(View.INVISIBLE);
					rel_loading.setVisibility(View.GONE);
				}
				
				@Override
				public void onResult(JSONObject json) {
					ExploitJson(json);
				}

			}, getString(R.string.url), nameValuePairs, getActivity(), "AdsMyList");
			mytest.execute();
		} catch (JSONException e) {}
	}
	
	/**
	 * Expects {"MyAds":[{...ad fields..., "SimilaryAds":[...]}, ...]}. For example, two entries
	 * where the second lacks "SimilaryAds" give two ads, and the second keeps a null similar list
	 * that ShowDetail turns into an empty message. If reading "MyAds" or an entry throws, the ads
	 * parsed so far stay and an extra Ads with view type 2 is appended.
	 */
	private void ExploitJson(JSONObject json){
		MyLog.Write("ExploitJSON", json.toString());
		
		// Creating arrays
		lastyAdsList=new ArrayList<Ads>();
		proximityAdsList=new ArrayList<Ads>();	
		
		try {
			JSONArray jaAds = json.getJSONArray("MyAds");
			for (int h=0;h<jaAds.length();h++){
				JSONObject c = jaAds.getJSONObject(h);
				Ads ads = new Ads();
				ads.FromJson(c);
				// A fresh list per ad, so each ad keeps its own similar ads instead of sharing one
				// list.
				similaryAdsList=new ArrayList<Ads>();
				
				try {
					JSONArray jaSimilary = c.getJSONArray("SimilaryAds");
					
					for (int k=0;k<jaSimilary.length();k++){
 						JSONObject joSimilary = jaSimilary.getJSONObject(k);
 						
 						Ads similaryAds = new Ads();
 						similaryAds.FromJson(joSimilary);
 						similaryAdsList.add(similaryAds);
 					}
					// Only reached when the whole "SimilaryAds" array parsed; otherwise the ad
					// keeps whatever similar list FromJson gave it.
					ads.setSimilaryAdsList(similaryAdsList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				proximityAdsList.add(ads);	
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Ads adsEmpty = new Ads();
			adsEmpty.setViewtype(2);
			proximityAdsList.add(adsEmpty);
		}
		
		// A new adapter replaces any previous one, so calling ExploitJson again rebuilds the list
		// from scratch.
		adapter=new SimpleAdsListAdapter(getActivity(), proximityAdsList, lastyAdsList);
		mRecyclerView.setAdapter(adapter);
		adapter.SetOnItemClickListener(new SimpleAdsListAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position, Ads ads) {
				// The tapped ad is stored globally and shown in the detail panel without leaving
				// the screen.
				MyApps.detailAds=ads;
				ShowDetail(ads);
			}
		});
		mRecyclerView.setVisibility(View.VISIBLE);
		
		//Afficher le detail du premier produit par défaut
		MyApps.globalList=proximityAdsList;
		MyApps.detailAds=proximityAdsList.get(0);
		ShowDetail(proximityAdsList.get(0));
	}
	
	/**
	 * Fills the detail panel for one ad. detailads is assigned first because the map callback runs
	 * later and reads the field then, so it always draws the most recently selected ad. The
	 * similar-ads container is emptied before refilling so rows from the previous selection do not
	 * pile up.
	 */
	private void ShowDetail(Ads ads){
		detailads=ads;
		MyApps.mInitGoogleApiClient=false;
		
		TextView txt_title = (TextView) view.findViewById(R.id.id_txt_detail_title);
		TextView txt_description = (TextView) view.findViewById(R.id.id_txt_detail_description);
		TextView txt_address = (TextView) view.findViewById(R.id.id_txt_detail_address);
		TextView txt_by = (TextView) view.findViewById(R.id.id_txt_detail_by);
		TextView txt_distance = (TextView) view.findViewById(R.id.id_txt_detail_distance);
		TextView txt_date = (TextView) view.findViewById(R.id.id_txt_detail_date);
		
		final ScrollView mScrollView = (ScrollView) view.findViewById(R.id.scrollView3);
        ImageView transparentImageView = (ImageView) view.findViewById(R.id.transparent_image);
        
        LinearLayout lin_item = (LinearLayout) view.findViewById(R.id.id_lin_item);
        lin_item.removeAllViews();
        
        // On remet a zero la map
        if (mSupportMapFragment != null) {
        	// Affichage google map
        	mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
        		
        		@Override
        		public void onMapReady(GoogleMap googleMap) {
        			if (googleMap != null) {
        				// Clears the marker left by the previous selection before adding the new
        				// one.
        				googleMap.clear();
        				int j = detailads.getIdCategory();

        				// Scans every category, so if several share the id, the last match's
        				// marker is used.
        				for (Category cat : MyApps.categoryList) {
        					if (cat.getIdCategory() == j) {
        						myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());
        					}
        				}
        				// Enabling the my-location layer needs the location permission to be
        				// granted at that point.
        				googleMap.setMyLocationEnabled(true);
        				LatLng latLng = new LatLng(detailads.getLatitude(),detailads.getLongitude());
        				googleMap.addMarker(new MarkerOptions().position(latLng)
        						.title(detailads.getAddress())
        						.icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker,Constants.markerSize_tablette, Constants.markerSize_tablette))));
        				// Centers the camera on the ad at zoom level 15 without animation.
        				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        			}
        		}
        	});
        }
        
        //Exclam
        // set dialog message
		if (detailads.getWarning()==1){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.myDialog)); 
			alertDialogBuilder.setTitle(getString(R.string.warning));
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
			alertDialog.show();
		}
        
        //Interception onTouch gallerie pour bouger le scrollView
        transparentImageView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mScrollView.requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					mScrollView.requestDisallowInterceptTouchEvent(false);
					return true;

				case MotionEvent.ACTION_MOVE:
					mScrollView.requestDisallowInterceptTouchEvent(true);
					break;

				default:
					return true;
				}
				
				return false;
			}
		});
        
        //Recuperation du tableau similaryAds
        if (detailads.getSimilaryAdsList()!=null){
			for (int z=0;z<detailads.getSimilaryAdsList().size();z++){
				final Ads a=detailads.getSimilaryAdsList().get(z);
				LayoutInflater vf = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent; the layout params are supplied when the row is added
				// at index z, which keeps server order.
				View vg = vf.inflate(R.layout.ads_item_list, null);
				
				RelativeLayout rel_item = (RelativeLayout) vg.findViewById(R.id.id_rel_item);
				rel_item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// A similar ad opens in a DetailAds_t dialog through MyApps.detailAds, and
						// the detail panel itself is left unchanged.
						MyApps.detailAds=a;
						FragmentManager fm=getFragmentManager();
						DetailAds_t dialog =  new DetailAds_t();
						dialog.show(fm, "Sample Fragment");
					}
				});
				
				TextView txt_similary_title = (TextView) vg.findViewById(R.id.id_txt_title);
				TextView txt_similary_by = (TextView) vg.findViewById(R.id.id_txt_by);
				TextView txt_similary_date = (TextView) vg.findViewById(R.id.id_txt_date);
				TextView txt_similary_distance = (TextView) vg.findViewById(R.id.id_txt_distance);
				ImageView imgAds = (ImageView) vg.findViewById(R.id.id_img_ads);
				ImageView img_avatar = (ImageView) vg.findViewById(R.id.id_img_avatar);
				ImageView img_warning = (ImageView) vg.findViewById(R.id.id_img_warning);
				ImageView img_category = (ImageView) vg.findViewById(R.id.id_img_category);
				
				MyApps.imageLoader.displayImage(a.getCategory().getIcone(), img_category);
				txt_similary_title.setText(a.getTitle());
				txt_similary_date.setText(a.getEffectDate());
				txt_similary_by.setText("Par : "+a.getPseudo());	
				txt_similary_distance.setText(a.getDistance());
				
				// The warning icon uses INVISIBLE rather than GONE so rows line up whether or not
				// it is shown.
				if (a.getWarning()==1){
					img_warning.setVisibility(View.VISIBLE);
				}else{
					img_warning.setVisibility(View.INVISIBLE);
				}
				
				MyApps.imageLoader.displayImage(a.getGallery().getImage(), imgAds);	
				((ViewGroup) view.findViewById(R.id.id_lin_item)).addView(vg,z,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			}
		}else{
			LayoutInflater vf = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vg = vf.inflate(R.layout.emptyads, null);
			TextView txt_empty = (TextView) vg.findViewById(R.id.id_txt_vide);
			txt_empty.setText(getString(R.string.similarityEmpty));
			txt_empty.setTextColor(getResources().getColor(R.color.black));
			((ViewGroup) view.findViewById(R.id.id_lin_item)).addView(vg,0,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		}
        
		//Recuperation du marqueur de la categorie
		int j = detailads.getIdCategory();
		// loadImageSync blocks the calling UI thread until the bitmap is available; the result
		// goes into the shared myMarker.
		for (Category cat : MyApps.categoryList){
			if (cat.getIdCategory()==j){
				myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());
			}
		}
		
		//Recuperation des Url de la gallerie
		ArrayList<String> arrayGallerie=new ArrayList<String>();
		// The first image is always added, and image2 and image3 only when not empty. For example,
		// image2 "" and image3 "b.jpg" give two pager pages.
		arrayGallerie.add(detailads.getGallery().getImage());
		if (detailads.getGallery().getImage2().length()!=0)
			arrayGallerie.add(detailads.getGallery().getImage2());
		if (detailads.getGallery().getImage3().length()!=0)
			arrayGallerie.add(detailads.getGallery().getImage3());
		
		final ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
		GalleryPagerAdapter_t galleryAdapter = new GalleryPagerAdapter_t(getActivity(), arrayGallerie);
		pager.setAdapter(galleryAdapter);
		
		// The dot indicator is bound to the pager only when there are at least two pages.
		if (arrayGallerie.size()>1){
			CirclePageIndicator mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
			mIndicator.setViewPager(pager);
		}
		
		//Remplissage Ads principal
		txt_title.setText(detailads.getTitle());
		txt_description.setText(detailads.getDescription());
		txt_address.setText(detailads.getAddress());
		// The "published by" label comes from a string resource followed by the pseudo.
		txt_by.setText(getString(R.string.publishBy)+detailads.getPseudo());
		txt_date.setText(detailads.getEffectDate());
		txt_distance.setText(detailads.getDistance());
		
		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab2);
	
		// Shares a plain-text link built from the ad id through the system chooser; the
		// clear-when-task-reset flag keeps the chosen app's screen out of this app's task after a
		// reset.
		fab.setOnClickListener(new View.OnClickListener() {
	
		@Override
		public void onClick(View view) {
		
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
			share.putExtra(Intent.EXTRA_TEXT, "http://share.example/index.php?ads="+detailads.getIdAds());
			startActivity(Intent.createChooser(share, "Share link!"));
		
		}
		});
        
        final RelativeLayout rel_sponsor = (RelativeLayout) view.findViewById(R.id.id_rel_sponsor);
    	// When MyApps.pub is set, a sponsored item is looked up with the fixed arguments "All" and
    	// "FR" and the ad title. The block appears only once a result arrives, and an error hides
    	// it.
    	if (MyApps.pub){
    		final ImageView img_ads = (ImageView) view.findViewById(R.id.id_img_sponsor);
    		final TextView title_ads = (TextView) view.findViewById(R.id.id_txt_title_sponsor);
    		final TextView title_description = (TextView) view.findViewById(R.id.id_txt_description_spnsor);
    		
        	Amazon am = new Amazon("All","FR",detailads.getTitle());
        	am.GetAds(getActivity(), new Amazon.IOnResult() {
				
				@Override
				public void onResult(final Amazon amazon, int position) {
					rel_sponsor.setVisibility(View.VISIBLE);
					title_ads.setText(amazon.getTitle());
					title_description.setText(Html.fromHtml(amazon.getDescription()));
					
					rel_sponsor.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(amazon.getUrl()));
	                    	// getActivity is read at click time, when the sponsor link is opened.
	                    	getActivity().startActivity(browserIntent);
						}
					});
					
					MyApps.imageLoader.displayImage(amazon.getThumbnail(), img_ads);	
				}
				
				@Override
				public void onError(String msg) {
					rel_sponsor.setVisibility(View.GONE);
				}
			});
    	}else{
    		rel_sponsor.setVisibility(View.GONE);
    	}
        
        // Hiding the loading panel here, at the end, ends the loading state that GetAdsList
        // started.
        rel_loading.setVisibility(View.GONE);
	}
	/**
	 * Sends a delete request with cas "6", the phone id and the shown ad's id, with the progress
	 * dialog up while it runs. Each outcome only logs and closes the dialog; the list and detail
	 * panel are left as they were.
	 */
	private void DeleteAds(){
		// No ad is shown before the list has loaded, so there is nothing to delete.
		if (detailads == null) return;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cas", "6");
			jsonObject.put("idPhone", MyApps.phoneId);
			jsonObject.put("idAds", detailads.getIdAds());
			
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
				public void onCustomError(int numError, String msgError, JSONObject json) {
					MyLog.Write("DeleteAds : onCustomError", msgError);
					prgDialog.cancel();
				}
				
				@Override
				public void onResult(JSONObject json) {
					MyLog.Write("DeleteAds : onResult", "OK");
					prgDialog.cancel();
				}

			}, getString(R.string.url), nameValuePairs, getActivity(), "DeleteAds");
			mytest.execute();
		} catch (JSONException e) {
		}
	}
}
