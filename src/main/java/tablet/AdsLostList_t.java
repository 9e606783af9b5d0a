/*
 * Shows a tablet screen of lost-item ads: a list beside a detail pane with a map, photo gallery,
 * report, contact, share and sponsor blocks. onCreateView wires the header buttons and the map
 * fragment, then either posts a request through CommonTask or, when offline, reads a saved JSON
 * string. Both paths end in ExploitJson, which fills the proximity and latest lists, publishes
 * them and the first ad on MyApps, builds the adapter and calls ShowDetail. ShowDetail renders
 * whatever MyApps.detailAds holds, so list taps and the swap button change that shared value
 * before calling it. Reporting goes through SignalAds, which reloads the screen with a fresh
 * instance on success.
 */
package tablet;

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

import common.adapter.AdsListAdapter;
import common.adapter.GalleryPagerAdapter_t;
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
 * Fragment that casts getActivity() to MainActivity_t for titles, loading state and content
 * switches, so any other host activity would make those casts throw.
 */
public class AdsLostList_t extends Fragment {

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private AdsListAdapter adapter;
	/**
	 * Rebuilt on each ExploitJson call. The proximity and latest lists may end with a viewtype 2
	 * placeholder when their JSON key is missing or unreadable, while globalList only ever
	 * receives parsed ads.
	 */
	private ArrayList<Ads> proximityAdsList, lastyAdsList,globalList;
	private View view;
	/**
	 * Icon of the category matching the shown ad; it keeps its previous value when no category id
	 * matches.
	 */
	private Bitmap myMarker;
	private SupportMapFragment mSupportMapFragment ;
	/**
	 * Copy of MyApps.detailAds taken at the start of ShowDetail; the map callback, the report
	 * request and the share action read it later.
	 */
	private Ads detailAds;
	private View fab;
	/**
	 * Tells the swap button which list is showing: 1 while the proximity list is on screen, which
	 * is the starting state, and 0 while the latest list is.
	 */
	private int check = 1;
	private LinearLayout rel_loading;
	private RelativeLayout rel_showDetail, rel_showEmpty,rel_sponsor;
	private ImageView img_maps,img_ads ;
	private Tracker mTracker;
	/**
	 * Stays 0 until the user confirms a report, then becomes 1 for this instance. That stops the
	 * report dialog from opening again and is sent as the status in SignalAds.
	 */
	private int checkWarning;
	private TextView title_ads, title_description;

//DEBUT GOOGLE ANALYTICS
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Obtain the shared Tracker instance.
        MyApps application = (MyApps) getActivity().getApplication();
        // One screen view hit is sent per onCreate, so coming back to this fragment through
        // onResume does not count again.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("AdsLostList_t");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());	}
//FIN GOOGLE ANALYTICS
	
	@Override
	public void onResume() {
		// Reports section index 3 to the host on every resume, including returns from the map and
		// write-ad activities started below.
		super.onResume();
		((MainActivity_t) getActivity()).onSectionAttached(3);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.adslist_t, container, false);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.cardList) ;
		
		rel_loading = (LinearLayout) view
				.findViewById(R.id.id_rel_loading);
		rel_showDetail = (RelativeLayout) view
				.findViewById(R.id.id_rel_showDetail);
		rel_showEmpty = (RelativeLayout) view
				.findViewById(R.id.id_rel_showEmpty);

		img_maps = (ImageView) view.findViewById(R.id.id_img_maps);
		// Opens the full map activity with no extras and a left push transition.
		img_maps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentDetailProduct = new Intent(getActivity(),
						Maps_t.class);
				startActivity(intentDetailProduct);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		
		
        ImageView img_add = (ImageView) view.findViewById(R.id.id_img_add);
        img_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Logs a WriteLost action event before opening the form for a new lost-item ad.
			    mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("Action")
			    .setAction("WriteLost")
			    .build());
			    Intent intentDetailProduct = new Intent(getActivity(),
						WriteLostAds_t.class);
				startActivity(intentDetailProduct);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				
			}
		});


		ImageView img_swap = (ImageView) view.findViewById(R.id.id_img_swap);
		img_swap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			    
				// The lists are null until ExploitJson has run, and then there is nothing to swap.
				// The first tap goes to the else branch, and each tap flips the mode.
				if (lastyAdsList == null) return;
				// check 0 means the latest list is showing, so this branch restores the proximity
				// list. The adapter and its click listener are rebuilt because setAdapter receives
				// a new instance each time.
				if (check == 0) {
					((MainActivity_t) getActivity()).switchTitle(getString(R.string.lostObjectProximity));
					adapter = new AdsListAdapter(getActivity(),
							proximityAdsList, lastyAdsList);
					mRecyclerView.setAdapter( adapter );
					adapter.SetOnItemClickListener(new AdsListAdapter.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(View view, int position,Ads ads) {
	                    	MyApps.detailAds = ads;
	                    	ShowDetail();
	                    }
						@Override
						public void onPagerClick(View view, int position) {
						}
	                });
					
					check = 1;
					// Same empty test as ExploitJson: a lone viewtype 2 item is the placeholder
					// for missing proximity data, so the empty panel replaces the detail pane;
					// otherwise the ad already in MyApps.detailAds is redrawn.
					if (proximityAdsList.size() == 1
							&& proximityAdsList.get(0).getViewtype() == 2) {
						rel_showDetail.setVisibility(View.GONE);
						rel_showEmpty.setVisibility(View.VISIBLE);
					} else {
						ShowDetail();
					}
					mRecyclerView.setVisibility(View.VISIBLE);
				} else {
					((MainActivity_t) getActivity()).switchTitle(getString(R.string.lastLostObject));
					// Passes the latest list as both adapter arguments, so the proximity slot
					// holds the same ads in this mode.
					adapter = new AdsListAdapter(getActivity(),
							lastyAdsList, lastyAdsList);
					mRecyclerView.setAdapter( adapter );
					adapter.SetOnItemClickListener(new AdsListAdapter.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(View view, int position,Ads ads) {
	                    	MyApps.detailAds = ads;
	                    	ShowDetail();
	                    }
						@Override
						public void onPagerClick(View view, int position) {
						}
	                });
					check = 0;
						// Forced visible because the proximity mode may have hidden the detail
						// pane for an empty result.
						rel_showDetail.setVisibility(View.VISIBLE);
						rel_showEmpty.setVisibility(View.GONE);
					// Redraws the ad already in MyApps.detailAds; swapping lists does not pick a
					// new ad.
					ShowDetail();
					
					mRecyclerView.setVisibility(View.VISIBLE);
				}
			}
		});

		((RelativeLayout) view.findViewById(R.id.id_rel_choice))
				.setVisibility(View.VISIBLE);
		((ImageView) view.findViewById(R.id.id_img_empty))
				.setImageResource(R.drawable.ic_lost_b);
		
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        
        
        // Reuses a map fragment already held by the child manager, otherwise creates one with zoom
        // gestures enabled and places it in R.id.map. ShowDetail only needs this reference to be
        // non-null to request the map.
        mSupportMapFragment =((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        if (mSupportMapFragment== null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            GoogleMapOptions options = new GoogleMapOptions().zoomGesturesEnabled(true);
            mSupportMapFragment = SupportMapFragment.newInstance(options);
            fragmentTransaction.replace(R.id.map, mSupportMapFragment).commit();

        }

		// Online loads go through GetAdsList and finish asynchronously. Offline loads parse the
		// saved text at once, so ExploitJson runs before this method returns the view.
		if (Tools.IsNetworkConnected(getActivity()
				.getApplicationContext())) {
			GetAdsList();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.checkNetworkConnexion),
					Toast.LENGTH_SHORT).show();
			// Reads by the same name that GetAdsList passes to CommonTask as its last argument.
			String jsonBdd = Tools.ReadFileAsString(getActivity()
					.getApplicationContext(), "AdsLostList"); // On lit le fichier
			
			JSONObject j;
			// A parse failure is only printed and leaves the lists null, so the swap button then
			// does nothing.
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
	 * Posts the location and device language as one JSON string under the data key, with action
	 * Ads. CommonTask then calls back through the I_CommonTask methods below.
	 */
	private void GetAdsList() {
		
		JSONObject jsonObject = new JSONObject(); 
		try {
			jsonObject.put("cas", "1");
			jsonObject.put("latitude", MyApps.latitude);
			jsonObject.put("longitude", MyApps.longitude);
			jsonObject.put("Language", Locale
					.getDefault().getLanguage());
			jsonObject.put("binValue", 2);
			
			// LinkedHashMap keeps action ahead of data, in the order they are put.
			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Ads");
			nameValuePairs.put("data", jsonObject.toString());
			CommonTask GetAdsListTask = new CommonTask(
					new I_CommonTask() {
						@Override
						public void doPreExecute() {
							// Hides the list and shows the spinner; ShowDetail hides the spinner
							// again once a result arrives.
							MyLog.Write("RecycleList", "doPreExecute GetAdsList");
							mRecyclerView.setVisibility(View.GONE);
							rel_loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSystemError(String msgError) {
							MyLog.Write("RecycleList : onSystemError",
									msgError);
							// Toasts only while attached, since getActivity() is null after the
							// fragment is detached; the view changes still run.
							if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
							mRecyclerView.setVisibility(View.INVISIBLE);
							rel_loading.setVisibility(View.GONE);
						}

						@Override
						public void onCustomError(int numError,
								String msgError, JSONObject json) {
							MyLog.Write("RecycleList : onCustomError", msgError);
							if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
							mRecyclerView.setVisibility(View.INVISIBLE);
							rel_loading.setVisibility(View.GONE);
						}

						@Override
						public void onResult(JSONObject json) {
							ExploitJson(json);
						}
					}, getString(R.string.url), nameValuePairs,
					getActivity(), "AdsLostList");
			GetAdsListTask.execute();
		} catch (JSONException e) {
		}

	}
	/**
	 * Turns a response into the two lists, publishes them on MyApps and shows the first ad. Each
	 * section is parsed in its own try, so one bad key does not discard the other section.
	 */
	private void ExploitJson(JSONObject json) {

		MyLog.Write("ExploitJSON", json.toString());
		
        lastyAdsList = new ArrayList<Ads>();
        proximityAdsList = new ArrayList<Ads>();
        globalList = new ArrayList<Ads>();
        
		try {
			JSONArray jaAds = json.getJSONArray("ProximityAds");
			// Each ad goes into its own list and into globalList, proximity ads first, so
			// globalList index 0 is the first proximity ad when there is one.
			for (int h = 0; h < jaAds.length(); h++) {
				JSONObject c = jaAds.getJSONObject(h);
				Ads ads = new Ads();
				ads.FromJson(c);
				proximityAdsList.add(ads);
				globalList.add(ads);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Ads adsEmpty = new Ads();
			adsEmpty.setViewtype(2);
			proximityAdsList.add(adsEmpty);
		}
		
		try {
			JSONArray jaAds = json.getJSONArray("LastAds");
			for (int h = 0; h < jaAds.length(); h++) {
				JSONObject c = jaAds.getJSONObject(h);
				Ads ads = new Ads();
				ads.FromJson(c);
				lastyAdsList.add(ads);
				globalList.add(ads);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Ads adsEmpty = new Ads();
			adsEmpty.setViewtype(2);
			lastyAdsList.add(adsEmpty);
		}
		MyApps.proximityLostAdsList = proximityAdsList;
        MyApps.lastLostAdsList = lastyAdsList;
        MyApps.globalList = globalList;
        // Example: with two proximity ads and three latest ads, globalList holds five and the
        // detail pane opens on the first proximity ad.
        MyApps.detailAds = globalList.get(0);
		// Only the empty panel is switched on here; the detail pane is not made visible in the
		// other case.
		if (proximityAdsList.size() == 1
				&& proximityAdsList.get(0).getViewtype() == 2) {
			rel_showDetail.setVisibility(View.GONE);
			rel_showEmpty.setVisibility(View.VISIBLE);
		}
		
		 // The adapter receives both lists, so one RecyclerView shows both sections.
		 adapter = new AdsListAdapter(getActivity(), proximityAdsList,lastyAdsList);
		 mRecyclerView.setAdapter( adapter );
		 
		 adapter.SetOnItemClickListener(new AdsListAdapter.OnItemClickListener() {
             @Override
             public void onItemClick(View view, int position,Ads ads) {
             	MyApps.detailAds = ads;
             	ShowDetail();
             }
			@Override
			public void onPagerClick(View view, int position) {
			}
         });
		 
		ShowDetail();
		
		mRecyclerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Redraws the whole detail pane from MyApps.detailAds and binds every listener again. Each
	 * list tap or swap therefore replaces the previous handlers rather than adding to them.
	 */
	private void ShowDetail() {
		
		MyApps.mInitGoogleApiClient = false;
		
		detailAds = MyApps.detailAds;

// Positionnement du point GPS 
		if (mSupportMapFragment != null) {
			// The map arrives asynchronously and reads the detailAds field at that moment, so it
			// draws whichever ad is current when it runs. Old markers are cleared first, so one
			// marker is shown.
			mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					if (googleMap != null) {
						googleMap.clear();

						// Loads the category icon synchronously; when several categories share the
						// id, the last match wins.
						int j = detailAds.getIdCategory();
						for (Category cat : MyApps.categoryList) {
							if (cat.getIdCategory() == j) {
								myMarker = MyApps.imageLoader.loadImageSync(cat
										.getMarker());
							}
						}

						googleMap.setMyLocationEnabled(true);
						LatLng latLng = new LatLng(detailAds.getLatitude(),
								detailAds.getLongitude());
						googleMap.addMarker(new MarkerOptions()
								.position(latLng)
								.title(detailAds.getAddress())
								.icon(BitmapDescriptorFactory.fromBitmap(Tools
										.resizeMapIcons(myMarker,
												Constants.markerSize_tablette,
												Constants.markerSize_tablette))));
						// Centres the camera on the ad at zoom level 15.
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								latLng, 15));
					}
				}
			});
		}

// Alertbox de Warning
		if (detailAds.getWarning() == 1) {
			// Shown on each redraw of an ad whose warning flag is 1; because it is not cancelable,
			// back and outside touches do not close it, only OK does.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(getActivity(),
							R.style.myDialog));
			alertDialogBuilder.setTitle(getString(R.string.warning));
			alertDialogBuilder
					.setMessage(getString(R.string.signalWarning))
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

// Gestion de la détection des scrolls 
        final ScrollView mScrollView = (ScrollView) view.findViewById(R.id.scrollView3); //parent scrollview in xml
        ImageView transparentImageView = (ImageView) view.findViewById(R.id.transparent_image);

        // Handles touches on the transparent image above the map. DOWN and MOVE stop the parent
        // ScrollView from taking the gesture and return false, so the event is not consumed here
        // and map dragging works inside the scrolling pane; UP hands scrolling back.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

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
		

// Set des textview		
		TextView txt_title = (TextView) view
				.findViewById(R.id.id_txt_detail_title);
		TextView txt_description = (TextView) view
				.findViewById(R.id.id_txt_detail_description);
		TextView txt_address = (TextView) view
				.findViewById(R.id.id_txt_address);
		TextView txt_by = (TextView) view.findViewById(R.id.id_txt_detail_by);
		TextView txt_distance = (TextView) view
				.findViewById(R.id.id_txt_distance);
		TextView txt_date = (TextView) view.findViewById(R.id.id_txt_detail_date);

		TextView btn_signal = (TextView) view.findViewById(R.id.id_btn_signal);
		btn_signal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reporting needs a network. The confirm dialog only opens while checkWarning is
				// 0, so after one confirmed report further taps do nothing.
				if (Tools.IsNetworkConnected(getActivity().getApplicationContext())) {
					if (checkWarning == 0) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								new ContextThemeWrapper(getActivity(),
										R.style.myDialog));
						alertDialogBuilder.setTitle(getString(R.string.signal));
						alertDialogBuilder
								.setMessage(
										getString(R.string.signalContent))
								.setCancelable(false)
								.setPositiveButton(
										getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Set before SignalAds so that the request carries
												// status 1.
												checkWarning = 1;
												SignalAds();
												dialog.cancel();
											}
										})
								.setNegativeButton(
										getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alertDialog = alertDialogBuilder
								.create();
						alertDialog.show();
					}

				} else {
					Toast.makeText(
							getActivity(),
							getString(R.string.checkNetworkConnexion),
							Toast.LENGTH_SHORT).show();

				}
			}
		});
		
// Gestuion de la fenetre Contact
		TextView btn_contact = (TextView) view.findViewById(R.id.id_btn_contact);
		btn_contact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each tap creates a new Contact_t dialog in the parent fragment manager under the
				// tag shown.
				FragmentManager fm = getFragmentManager();
				Contact_t dialogFragment = new Contact_t();
				dialogFragment.show(fm, "Sample Fragment");
			}
		});

		// Loads the category icon again on the calling thread, updating myMarker before the map
		// callback may run.
		int j = detailAds.getIdCategory();
		for (Category cat : MyApps.categoryList) {
			if (cat.getIdCategory() == j) {
				myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());
			}
		}
		// The first image is always included; images two and three only when non-empty. Example:
		// image2 empty and image3 set gives two pages.
		ArrayList<String> arrayGallerie = new ArrayList<String>();
		arrayGallerie.add(detailAds.getGallery().getImage());
		if (detailAds.getGallery().getImage2().length() != 0) {
			arrayGallerie.add(detailAds.getGallery().getImage2());
		}
		if (detailAds.getGallery().getImage3().length() != 0) {
			arrayGallerie.add(detailAds.getGallery().getImage3());
		}

// Gestuion de la gallerie
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);

		final GalleryPagerAdapter_t galleryAdapter = new GalleryPagerAdapter_t(
				getActivity(), arrayGallerie);
		pager.setAdapter(galleryAdapter);
		// The dot indicator is bound only when there are at least two pages.
		if (arrayGallerie.size() > 1) {
			CirclePageIndicator mIndicator = (CirclePageIndicator) view
					.findViewById(R.id.indicator);
			mIndicator.setViewPager(pager);
		}

		txt_title.setText(detailAds.getTitle());
		txt_description.setText(detailAds.getDescription());
		txt_address.setText(detailAds.getAddress());
		// The label is the publishBy string followed directly by the pseudo, with no space added.
		txt_by.setText(getString(R.string.publishBy) + detailAds.getPseudo());
		txt_date.setText(detailAds.getEffectDate());
		txt_distance.setText(detailAds.getDistance());
		
        FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//GA
				mTracker.send(new HitBuilders.EventBuilder()
				    .setCategory("Action")
				    .setAction("ShareDetailAds")
				    .build());
				// Logs a ShareDetailAds event, then offers a plain-text link built from the ad id
				// through the system chooser. CLEAR_WHEN_TASK_RESET lets the receiving app's
				// screens be cleared from this task when the task is reset.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				// Add data to the intent, the receiving app will decide what to do with it.
				share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
				share.putExtra(Intent.EXTRA_TEXT, "http://www.share.example/index.php?ads="+detailAds.getIdAds());

				startActivity(Intent.createChooser(share, "Share link!"));
				
			}
		});
		


        // The sponsor panel depends on the MyApps.pub flag: when it is set, a lookup keyed on the
        // ad title fills the panel asynchronously and hides it on error; otherwise the panel is
        // hidden.
        final RelativeLayout rel_sponsor = (RelativeLayout) view.findViewById(R.id.id_rel_sponsor);
        if (MyApps.pub == true) {
        	final ImageView img_ads = (ImageView) view.findViewById(R.id.id_img_sponsor);
        	final TextView title_ads = (TextView) view.findViewById(R.id.id_txt_title_sponsor);
        	final TextView title_description = (TextView) view.findViewById(R.id.id_txt_description_spnsor);
            
        	Amazon am = new Amazon("All","FR",detailAds.getTitle());
            am.GetAds(getActivity(),new Amazon.IOnResult(){
            	@Override
            	public void onResult(final Amazon amazon, int position) {
            		rel_sponsor.setVisibility(View.VISIBLE);
	            	title_ads.setText(amazon.getTitle());
	            	// The sponsor description is parsed as HTML before display.
	            	title_description.setText(Html.fromHtml(amazon.getDescription()));
	            	rel_sponsor.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                     // Tapping the filled panel opens the sponsor URL in whichever app handles
	                     // ACTION_VIEW.
	                     Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(amazon.getUrl()));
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


		

		// Last step of every redraw: hides this view's spinner and turns off the activity's
		// loading state.
		rel_loading.setVisibility(View.GONE);
		((MainActivity_t) getActivity()).switchLoading(false);
	}


	
/**
 * Sends a report for the shown ad with the phone id and checkWarning as its status. Failures are
 * only logged; success swaps in a new AdsLostList_t, so the list loads again.
 */
private void SignalAds() {
		
		JSONObject jsonObject = new JSONObject(); 
		try {
			jsonObject.put("cas", "3");
			jsonObject.put("idPhone", MyApps.phoneId);
			jsonObject.put("idAds", detailAds.getIdAds());
			jsonObject.put("status", checkWarning);
			
			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Ads");
			nameValuePairs.put("data", jsonObject.toString());

			CommonTask mytest = new CommonTask(
					new I_CommonTask() {
						@Override
						public void doPreExecute() {
							MyLog.Write("SignalAds", "doPreExecute SignalAds");
						}

						@Override
						public void onSystemError(String msgError) {
							MyLog.Write("SignalAds : onSystemError", msgError);
						}

						@Override
						public void onCustomError(int numError,
								String msgError, JSONObject json) {
							MyLog.Write("SignalAds : onCustomError", msgError);
						}

						@Override
						public void onResult(JSONObject json) {
							MyLog.Write("SignalAds : onResult", "OK");
							// A fresh instance is used instead of refreshing this one, which also
							// resets check and checkWarning to their defaults.
							Fragment mContent = new AdsLostList_t();
							((MainActivity_t) getActivity()).switchContent(mContent);
						}
					}, getString(R.string.url), nameValuePairs,
					getActivity(), "SignalAds");
			mytest.execute();
		} catch (JSONException e) {

		}
	}
	

}
