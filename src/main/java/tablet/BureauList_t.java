/*
 * Shows a list of offices near the user's stored position, a map with one marker per office, and a
 * detail panel for one chosen office, laid out for a tablet. onCreateView builds the category and
 * distance spinners, the map child fragment and the list, then calls GetBureauList. GetBureauList
 * posts a JSON request holding the position, the chosen category id and the chosen distance id.
 * CommonTask reports back through its callbacks, and onResult waits for the map through
 * getMapAsync before it fills proximityBureauList and markerList and binds the list adapter. A
 * list tap, a marker tap or the arrival of a non-empty result stores an office in
 * MyApps.detailBureau and calls ShowDetail, which fills the panel and hides the loading view.
 */
package tablet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorretor.wim.R;

import common.adapter.BureauListAdapter;
import common.adapter.SpinnerCategoryBureauAdapter;
import common.adapter.SpinnerDistanceBureauAdapter;
import common.dal.Ads;
import common.dal.Bureau;
import common.dal.Category;
import common.dal.Distance;
import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.Constants;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BureauList_t extends Fragment  {

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private BureauListAdapter adapter;
	private Bitmap myMarker;
	/**
	 * Offices from the latest response, in server order; a new list is built on each result and is
	 * also published as MyApps.BureauList.
	 */
	private ArrayList<Bureau> proximityBureauList;
	private TextView txt_vide;
	/**
	 * Links the id returned by addMarker to its office, so a marker tap can find the office; it is
	 * created once in onCreateView and filled on each result.
	 */
	private HashMap<String, Bureau> markerList;
	private View view;
	private ScrollView mScrollView;
	private LinearLayout rel_loading;
	private ProgressDialog prgDialog;
	/**
	 * Each flag is set to 1 by its spinner's first onItemSelected call. That first call is treated
	 * as the initial selection and does not start a request, because onCreateView already sends
	 * one.
	 */
	private int checkOnCreate1 = 0, checkOnCreate2 =0;
	
	/**-----------------------------------------------------
	 *  View
	-------------------------------------------------------*/
	private View fab;
	/**
	 * Spinner choices: an "all" entry with id -1 at position 0, then MyApps.categoryBureau, so a
	 * spinner position is also an index into this list.
	 */
	private ArrayList<Category> bureauCatList;
	private RelativeLayout rel_detail, rel_header;
	private Spinner spinnerCategory;
	private ArrayList<Distance> distanceList;
	private Spinner mySpinner;
	/**
	 * Office shown in the detail panel. The click listeners set in ShowDetail read this field when
	 * they are clicked, so they act on the most recently shown office.
	 */
	private Bureau bureau;
	private Tracker mTracker;
	private ArrayList<Ads> proximityAdsList, lastyAdsList;
	/**----------------------------------------------------
	 *  Google
	-----------------------------------------------------*/
	private SupportMapFragment mSupportMapFragment;
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast requires the app's Application class to be MyApps.
        MyApps application = (MyApps) getActivity().getApplication();
		// Obtain the shared Tracker instance.
		mTracker = application.getDefaultTracker();
		// The screen name is set before the screen-view hit is built, so the hit carries it.
		mTracker.setScreenName("BureauList_t");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
    
    @Override
    public void onResume() { 
    	super.onResume();
        ((MainActivity_t) getActivity()).onSectionAttached(5);
    }
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	// Kept in a field because ShowDetail later looks up the detail views through it.
    	view = inflater.inflate(R.layout.bureal_list_t, container, false);
    	
    	/**---------------------------------------------------
    	 *  Initialisation des composants
    	-----------------------------------------------------*/
		spinnerCategory  = (Spinner) view.findViewById(R.id.id_spinner_category);
		txt_vide = (TextView) view.findViewById(R.id.id_txt_vide);
		txt_vide.setText(getString(R.string.emptyDesk));
		txt_vide.setVisibility(View.GONE);
		
		rel_header = (RelativeLayout) view.findViewById(R.id.relativeLayout3);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.cardList);
		fab = view.findViewById(R.id.fab);
		rel_detail = (RelativeLayout) view.findViewById(R.id.id_rel_detail);
		
		mScrollView = (ScrollView) view.findViewById(R.id.scrollView5);
		rel_loading = (LinearLayout) view.findViewById(R.id.id_rel_loading);
		
		prgDialog = new ProgressDialog(getActivity());
	    prgDialog.setCancelable(false);
	    
		// This image lies over the map. On down and move it stops the ScrollView from
		// intercepting, so map drags move the map instead of scrolling the page; on up it lets the
		// ScrollView intercept again. Down and move return false so the touch still reaches the
		// map below, while up and other actions return true and are consumed here.
		ImageView transparentImageView = (ImageView) view.findViewById(R.id.transparent_image);
		 transparentImageView.setOnTouchListener(new View.OnTouchListener() {                      
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            int action = event.getAction();
		            switch (action) {
		            case MotionEvent.ACTION_DOWN:
		                mScrollView.requestDisallowInterceptTouchEvent(true);
		                return false;

		            case MotionEvent.ACTION_UP:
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
		 
		 
	    /**----------------------------------------------------
	     *  Google Maps
	    -----------------------------------------------------*/
	    mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapwhere); 
		// A map fragment with zoom gestures is created and committed only when the child fragment
		// manager has none under mapwhere; when the view is rebuilt, the existing fragment is
		// found and reused.
		if (mSupportMapFragment == null) {
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			GoogleMapOptions options = new GoogleMapOptions()
					.zoomGesturesEnabled(true);
			mSupportMapFragment = SupportMapFragment.newInstance(options);
			fragmentTransaction.replace(R.id.mapwhere, mSupportMapFragment)
					.commit();
		}
		
		markerList = new HashMap<>();
		/**---------------------------------------------------
		 * Liste de Catégories : Catégories à rajouter
		---------------------------------------------------*/ 
		bureauCatList = new ArrayList<Category>();
		// Id -1 stands for all categories; when this entry is chosen, -1 is sent as "categorie".
		Category cat = new Category();
		cat.setIdCategory(-1);
		cat.setMarker("http://image.markers.example/Category/marker_tous.png");
		cat.setName(getString(R.string.all));
		bureauCatList.add(cat);
		// MyApps.categoryBureau must already be loaded, or only the "all" entry appears.
		bureauCatList.addAll(MyApps.categoryBureau);
		
		/**---------------------------------------------------
		 * Adapter: Spinner Category
		---------------------------------------------------*/ 
		SpinnerCategoryBureauAdapter categoryAdapter = new SpinnerCategoryBureauAdapter(getActivity(), R.layout.category_spinner_bureau_item, bureauCatList, getActivity());
		spinnerCategory.setAdapter(categoryAdapter);
		
		/**---------------------------------------------------
		 * Adapter: Distance
		----------------------------------------------------*/ 
		//On rentre les paramètres de la distance dans la liste
		final Spinner spinnerDistance = (Spinner) view.findViewById(R.id.id_spinner_distance);
		// GetBureauList indexes MyApps.distanceList with this spinner's position, so the adapter
		// has to be built on that same list.
		SpinnerDistanceBureauAdapter distanceAdapter = new SpinnerDistanceBureauAdapter(getActivity(), R.layout.distance_spinner_bureau_item, MyApps.distanceList, getActivity());
		spinnerDistance.setAdapter(distanceAdapter);
	    
		/**---------------------------------------------------
		 * Listener: fab
		----------------------------------------------------*/ 
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens WriteBureau_t with a slide animation; overridePendingTransition has to
				// follow startActivity to apply to it.
				Intent intentDetailProduct = new Intent(getActivity(), WriteBureau_t.class);
                startActivity(intentDetailProduct);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}
			
		});
		
		/**----------------------------------------------------
		 * Recyclerlist
		 ----------------------------------------------------*/
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		/**--------------------------------------------------
		 * On lance la requete
		--------------------------------------------------*/
		// check for Internet status
		if(Tools.IsNetworkConnected(getActivity().getApplicationContext())){
			GetBureauList(spinnerDistance.getSelectedItemPosition(), spinnerCategory.getSelectedItemPosition());
			
		}else{
			Toast.makeText(getActivity(), getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
			String jsonBdd = Tools.ReadFileAsString(getActivity().getApplicationContext(), "AdsLostList");
	        try {
				new JSONObject(jsonBdd);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Any later category change reloads with both current positions; the view is
				// cleared by doPreExecute and rebuilt in onResult.
				if(checkOnCreate1 == 1){
					GetBureauList(spinnerDistance.getSelectedItemPosition(), spinnerCategory.getSelectedItemPosition());
				}
				checkOnCreate1 =1; // Une sélection à était fait !!!
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

				
			}
			});

		spinnerDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				 // Same rule as the category spinner: the first call is skipped, and later ones
				 // reload with both positions.
				 if(checkOnCreate2 == 1){		            	 
					GetBureauList(spinnerDistance.getSelectedItemPosition(),  spinnerCategory.getSelectedItemPosition());
		         }
				 checkOnCreate2 =1; // Une sélection à était fait !!!
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

				
			}
			});

		return view;
    }
    
	/**--------------------------------------------------
	 *  Liste des Lieux Géolocalisées par GetBureauList
	---------------------------------------------------*/
	
	private void GetBureauList(int distancePosition, int categoryPosition)
	{
		// Both positions index their lists directly; for example, category position 0 yields the
		// "all" entry and id -1. A position past the end of either list throws
		// IndexOutOfBoundsException.
		Category cat = bureauCatList.get(categoryPosition);
		Distance dist = MyApps.distanceList.get(distancePosition);
		final JSONObject jsonObject=new JSONObject();
		try {
			
			jsonObject.put("cas", "1");
			jsonObject.put("latitude", MyApps.latitude);
			jsonObject.put("longitude", MyApps.longitude);
			jsonObject.put("categorie", cat.getIdCategory());
			jsonObject.put("distance", dist.getIdDistance());
			

			// A LinkedHashMap keeps "action" before "data" in insertion order, for whatever
			// iterates the map when the request is built.
			final Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Bureau");
			nameValuePairs.put("data", jsonObject.toString());

			// CommonTask sends the pairs to the R.string.url address. doPreExecute runs first, and
			// then either onResult or one of the two error callbacks.
			CommonTask GetBureauListTask = new CommonTask(new I_CommonTask() {
				
				@Override
				public void doPreExecute() {
					
					MyLog.Write("RecycleList", "doPreExecute GetBureauList");
					
					// The list and detail are hidden while loading. The loading panel is hidden
					// again at the end of ShowDetail, or on an error.
					mRecyclerView.setVisibility(View.GONE);
					rel_detail.setVisibility(View.INVISIBLE);
			        
					rel_loading.setVisibility(View.VISIBLE);
					
				}
				
				@Override
				public void onSystemError(String msgError) {

					MyLog.Write("RecycleList : onSystemError", msgError);
					// The fragment may be detached by the time a response arrives, so the toast is
					// shown only while an activity exists.
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
					// On an error the list stays invisible and the loading view is hidden; the
					// detail panel remains invisible from doPreExecute.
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
				public void onResult(final JSONObject json) {

					MyLog.Write("ExploitJSON", json.toString());

					
					
					/**----------------------------------------------------
					 *  Initialisation de la Map Google !!!
					-----------------------------------------------------*/
					if (mSupportMapFragment != null) {
						mSupportMapFragment
								.getMapAsync(new OnMapReadyCallback() {

									@Override
									public void onMapReady(final GoogleMap googleMap) {

										if (googleMap != null) {
											// The markers of an earlier search go first.
											googleMap.clear();

/**--------------------------------------------------------
 * In case of JSON
--------------------------------------------------------*/
											proximityBureauList = new ArrayList<Bureau>();
											try
											{ 

												// Getting Array of Bureau
												JSONArray jaAds = json.getJSONArray("Bureau");
												// looping through All Bureau

												for(int i = 0; i < jaAds.length(); i++){
													// Each array element becomes a Bureau through
													// FromJson, is appended to the list and then gets a
													// marker at its coordinates.
													JSONObject jsonBureau = jaAds.getJSONObject(i);

													Bureau bureau = new Bureau();
													bureau.FromJson(jsonBureau);
													proximityBureauList.add(bureau);
													LatLng pos = new LatLng(bureau.getLatitude(), bureau.getLongitude());
													
													/**---------------------------------------------------
													 * Chargement de l'icon !!!
													----------------------------------------------------*/
													int categoryId = bureau.getIdCategory();
													for(Category cat : MyApps.categoryBureau){
														if(cat.getIdCategory() == categoryId){
															myMarker =MyApps.imageLoader.loadImageSync(cat.getMarker());
															
														}

													}

													//Add marker with title & snippet 
													Marker marker=googleMap.addMarker(new MarkerOptions()
													.position(pos)
													.title(bureau.getTitle())
													.snippet(bureau.getAddress())
													.icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette))));

													markerList.put(marker.getId(), bureau);	
												}	

											}catch (Exception e) {
												e.printStackTrace();

												Ads adsEmpty = new Ads();
												adsEmpty.setViewtype(2);

												if (proximityAdsList == null) {
													proximityAdsList = new ArrayList<Ads>();
												}
												proximityAdsList.add(adsEmpty);

											}

											/**---------------------------------------------------------
											 * RecyclerManager Init and recycler list show
											-----------------------------------------------------------*/

											MyApps.BureauList = proximityBureauList;
									        adapter = new BureauListAdapter(getActivity(), proximityBureauList);
									        mRecyclerView.setAdapter(adapter);

									        // A list tap shows that office's detail and zooms the
									        // map to level 15 on it.
									        adapter.SetOnItemClickListener(new BureauListAdapter.OnItemClickListener() {
									            @Override
									            public void onItemClick(View view, int position, Bureau bureau) {

									            	MyApps.detailBureau = bureau;
									            	ShowDetail();
									    			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(MyApps.detailBureau.getLatitude(),MyApps.detailBureau.getLongitude()), 15);
									    			googleMap.animateCamera(cameraUpdate);
									            	
									            }
									        });
									        
									        
									        
									        
									    	/**----------------------------------------------------
									    	 *  Map Google
									    	-----------------------------------------------------*/
									        //Se positionner
									    	CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(MyApps.latitude,MyApps.longitude), 7);
									    	googleMap.animateCamera(cameraUpdate);

									    	//To Display My Current Position, Probably Will Be A Blue Dot.
									    	googleMap.setMyLocationEnabled(true);
									    	
											// The list becomes visible again only here, after the
											// adapter is bound.
											mRecyclerView.setVisibility(View.VISIBLE);

									    	//on rajoute listener sur les markers
									    	googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
												
												@Override
												public boolean onMarkerClick(Marker marker) {
													
													MyApps.detailBureau = markerList.get(marker.getId()); 
													ShowDetail();
													return false;
												}
											});
									    	

											// The first office is shown at once, and ShowDetail
											// hides the loading view. With no results only the
											// loading view is hidden, and the detail panel stays
											// invisible.
											if (!proximityBureauList.isEmpty()) {
												MyApps.detailBureau = proximityBureauList.get(0);
									    		ShowDetail();
											} else {
												rel_loading.setVisibility(View.GONE);
											}
									    	

										}
									}

								});
					}
					
				}
			}, getString(R.string.url), nameValuePairs, getActivity(), "GetBureauList");
			
			
			// Starts the request; the list and detail are hidden through doPreExecute.
			GetBureauListTask.execute();
		} catch (JSONException e1) {

		}
	}

	private void ShowDetail(){
		
		// Resets the shared flag MyApps.mInitGoogleApiClient each time a detail is shown.
		MyApps.mInitGoogleApiClient = false;
		
		// Callers hand the office over through MyApps.detailBureau and must set it first, since a
		// null there throws on the first getter.
		bureau = MyApps.detailBureau;
		  
		TextView txt_title = (TextView) view.findViewById(R.id.id_txt_titleAddress);
		TextView txt_address = (TextView) view.findViewById(R.id.id_txt_detail_address);
		TextView txt_mail = (TextView) view.findViewById(R.id.id_txt_mail);
		TextView txt_phone  = (TextView) view.findViewById(R.id.id_txt_phone);

		// Loads the office's category marker into myMarker with the same rule as onResult: the
		// last matching category wins.
		int categoryId = bureau.getIdCategory();
		for(Category cat : MyApps.categoryBureau){
			if(cat.getIdCategory() == categoryId){
				myMarker =MyApps.imageLoader.loadImageSync(cat.getMarker());
				
			}

		}
		

		txt_title.setText(bureau.getTitle());
		txt_address.setText(bureau.getAddress());
		
		// A null or empty phone shows R.string.none; the mail below uses R.string.nonee in the
		// same two cases.
		if(bureau.getPhone() != null){
			if(bureau.getPhone().length() == 0){
				txt_phone.setText(getString(R.string.none));
			}else{
				txt_phone.setText(bureau.getPhone());
			}
		}else{
			txt_phone.setText(getString(R.string.none));
		}
		
		if(bureau.getMail() != null){
			if(bureau.getMail().length() == 0){
				txt_mail.setText(getString(R.string.nonee));
			}else{
				txt_mail.setText(bureau.getMail());
			}
		}else{
			txt_mail.setText(getString(R.string.nonee));
		}
		

	
		  /**----------------------------------------------------
		   *  Click Intent Call
		  -----------------------------------------------------*/
		  RelativeLayout rel_phone = (RelativeLayout) view.findViewById(R.id.id_rel_phone);
		  
		  // Each ShowDetail call installs new listeners on the same rows, so only the latest ones
		  // act, and they read the bureau field when clicked.
		  rel_phone.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					Dialog dialog1 = new Dialog(getActivity(), R.style.FullHeightDialog);
			        
					// Devices without telephony get a toast. ACTION_DIAL opens the dialer with the
					// number filled in but places no call.
					if(getActivity().getPackageManager().hasSystemFeature("android.hardware.telephony")){
						// Si le téléphone à bien les fonctionnalités d'appel
				        
				        if(bureau.getPhone() != null && bureau.getPhone().length() != 0){
					        Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + bureau.getPhone()));
							startActivity(intent);
				        }else{
				        	Toast.makeText(getActivity(), "Aucun numéro de téléphone disponible", Toast.LENGTH_SHORT).show();
				        }
					
					}else{
						Toast.makeText(getActivity(), "Votre tablette ne permet pas d'appeller.", Toast.LENGTH_SHORT).show();
					}
				}
			});
		  
		  
		  /**----------------------------------------------------
		   *  Click Intent Mail
		  -----------------------------------------------------*/
		  RelativeLayout rel_mail = (RelativeLayout) view.findViewById(R.id.id_rel_mail);
		  
		  rel_mail.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					if(bureau.getMail() != null && bureau.getMail().length() != 0){
						// ACTION_SENDTO with a mailto address limits the chooser to mail apps.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + bureau.getMail()));
						startActivity(Intent.createChooser(emailIntent, "Envoyer avec :"));
			        }else{
			        	Toast.makeText(getActivity(), "Aucune adresse mail de disponible", Toast.LENGTH_SHORT).show();
			        }
					
				}
				
			});
		  
		  /**----------------------------------------------------
		   *  Itinéraire !!!
		  -----------------------------------------------------*/
		  RelativeLayout rel_goto = (RelativeLayout) view.findViewById(R.id.id_rel_goto);
		  
		  rel_goto.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					// Latitude and longitude are joined with a comma as the daddr parameter; for
					// example, 48.85 and 2.35 give daddr=48.85,2.35. The URI opens in whichever
					// app handles it.
					String uri = "http://maps.google.com/maps?daddr=" + bureau.getLatitude() + ","
							+ bureau.getLongitude();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(uri));
					startActivity(intent);
					
				}
				
			});
		  // The panel is shown and the loading view hidden only after every field and listener is
		  // set.
		  rel_detail.setVisibility(View.VISIBLE);
		  rel_loading.setVisibility(View.GONE);
	}
	


}
