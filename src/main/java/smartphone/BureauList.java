/*
 * Shows nearby bureaus as a list with a small lite-mode map above it, filtered by a category
 * spinner and a distance spinner. onCreateView builds both spinners and, when the network is up,
 * calls GetBureauList for the initial selection; each later spinner change calls
 * GetBureauListSelect instead. Both methods post the user's coordinates with the chosen category
 * id and distance id through CommonTask, parse the returned "Bureau" array into
 * proximityBureauList, add one marker per bureau and bind a fresh list adapter. The map fragment
 * field is assigned only in GetBureauList's doPreExecute, and both result handlers draw nothing
 * while it is null. Taps hand the chosen bureau to other screens through the static
 * MyApps.detailBureau.
 */
package smartphone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.adsdk.sdk.nativeads.BaseAdapterUtil;
import com.adsdk.sdk.nativeads.NativeAd;
import com.adsdk.sdk.nativeads.NativeAdManager;
import com.adsdk.sdk.nativeads.NativeViewBinder;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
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
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BureauList extends Fragment {

	private static final int NUMBER_OF_ADS_TO_BE_LOADED = 5;

	private LinearLayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;
	private BureauListAdapter adapter;

	private ArrayList<Category> bureauCatList;
	private ArrayList<Distance> distanceList;
	
	/**
	 * Replaced by a new list on every successful result and mirrored into the static
	 * MyApps.BureauList, so the adapter and that static refer to the same list.
	 */
	private ArrayList<Bureau> proximityBureauList;
	
	private View view;
	private Spinner mySpinner;
	private Spinner spinnerCategory;
	private RelativeLayout rel_header;
	private ProgressBarCircularIndeterminate loading;

	private LinearLayout mainLayout;
	private View fab;
	/**
	 * Hosted in the R.id.mapwhere container; stays null until GetBureauList's doPreExecute finds
	 * or creates it, and both onResult handlers skip all rendering while it is null.
	 */
	private SupportMapFragment mSupportMapFragment;
	/**
	 * Marker bitmap for the bureau being drawn; it is only reassigned when a category matches, so
	 * otherwise it keeps the value set for an earlier bureau.
	 */
	private Bitmap myMarker;

	private ArrayList<Ads> proximityAdsList = new ArrayList<Ads>();
	private ArrayList<Ads> globalList;
	private ArrayList<Ads> lastyAdsList;

	private BaseAdapterUtil baseAdapterUtil;
	private NativeViewBinder bigNativeAdBinder;
	private View bigNativeAdView;
	private NativeAdManager nativeAdManager;
	private Queue<NativeAd> nativeAds;
	private int requestsInProgress;
	private NativeViewBinder smallNativeAdBinder;

	private Tracker mTracker;

	// Set to 1 once the initial selection event fired by each spinner has been skipped
	private int checkOnCreate1 = 0;
	private int checkOnCreate2 = 0;

	/**
	 * Empty-result message; only GetBureauListSelect's custom-error path shows it, and that
	 * method's doPreExecute hides it again.
	 */
	private TextView txt_vide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this the host never calls onCreateOptionsMenu, so the global menu would not be
		// inflated.
		setHasOptionsMenu(true);
		
		MyApps application = (MyApps) getActivity().getApplication();
		// One screen-view hit is sent per fragment creation, not on every resume.
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("BureauList");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Casts the host activity, so this fragment must live inside MainActivity or resuming throws a
	 * ClassCastException.
	 */
	@Override
	public void onResume() {
		super.onResume();

		((MainActivity) getActivity()).onSectionAttached(5);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.bureal_list, container, false);
		
		spinnerCategory = (Spinner) view.findViewById(R.id.id_spinner_category);
		txt_vide= (TextView) view.findViewById(R.id.id_txt_vide);
		txt_vide.setText(getString(R.string.emptyDesk));
		txt_vide.setVisibility(View.GONE);
		
		// Position 0 of the category spinner is an added "all" entry with id -1, placed ahead of
		// MyApps.categoryBureau so spinner positions index bureauCatList directly; with three
		// shared categories the list holds four entries and position 2 maps to categoryBureau
		// index 1.
		bureauCatList= new ArrayList<Category>();
		
		Category cat= new Category();
		cat.setIdCategory(-1);
		cat.setMarker("http://image.app-host.example/Category/marker_tous.png");
		cat.setName(getString(R.string.all));
		bureauCatList.add(cat);
		
		bureauCatList.addAll(MyApps.categoryBureau);
		
		spinnerCategory.setAdapter(new SpinnerCategoryBureauAdapter(
				getActivity(), R.layout.category_spinner_bureau_item,
				bureauCatList, getActivity()));

		final Spinner spinnerDistance = (Spinner) view
				.findViewById(R.id.id_spinner_distance);
		// The distance spinner is backed by MyApps.distanceList itself, so both request methods
		// can look up the selected Distance by spinner position.
		spinnerDistance.setAdapter(new SpinnerDistanceBureauAdapter(
				getActivity(), R.layout.distance_spinner_bureau_item,
				MyApps.distanceList, getActivity()));

		rel_header = (RelativeLayout) view.findViewById(R.id.relativeLayout3);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.cardList);
		loading = (ProgressBarCircularIndeterminate) view
				.findViewById(R.id.id_progress_loading);

		fab = view.findViewById(R.id.fab);
		// Opens WriteBureau with a slide-left transition.
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentDetailProduct = new Intent(getActivity(),
						WriteBureau.class);
				startActivity(intentDetailProduct);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		mLayoutManager = new LinearLayoutManager(getActivity());

		mRecyclerView.setLayoutManager(mLayoutManager);

		ImageView img_zoom = (ImageView) view.findViewById(R.id.id_img_zoom);
		img_zoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing the shared field first ensures no previously tapped bureau is left in
				// it when MapsBureau starts.
				MyApps.detailBureau=null;
				Intent intentMaps = new Intent(getActivity(), MapsBureau.class);
				startActivity(intentMaps);
				
			}

		});

		// The server is queried only when connected; offline, a toast is shown and the cached
		// "AdsLostList" file is parsed and passed on, a parse failure is only printed, and the
		// header stays hidden.
		if (Tools.IsNetworkConnected(getActivity().getApplicationContext())) {
			GetBureauList(spinnerDistance.getSelectedItemPosition(),spinnerCategory.getSelectedItemPosition());
		} else {
			Toast.makeText(getActivity(), getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
			String jsonBdd = Tools.ReadFileAsString(getActivity()
					.getApplicationContext(), "AdsLostList");
			try {
				JSONObject j = new JSONObject(jsonBdd);
				ExploitJson(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A spinner fires one selection event after its adapter is set; each flag skips that first
		// event because GetBureauList has already loaded the initial positions, and every later
		// change reloads with both spinners' current positions.
		spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				
				if (checkOnCreate1 == 1) {
				GetBureauListSelect(spinnerDistance.getSelectedItemPosition(),
						spinnerCategory.getSelectedItemPosition());
				}
				checkOnCreate1 = 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerDistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				if (checkOnCreate2 == 1) {
					GetBureauListSelect(
							spinnerDistance.getSelectedItemPosition(),
							spinnerCategory.getSelectedItemPosition());
				}
				checkOnCreate2 = 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// The header stays hidden until a result has been rendered in onMapReady.
		rel_header.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Sends {"cas":"1", latitude, longitude, categorie, distance} as the "data" value of an
	 * "action"="Bureau" form, with LinkedHashMap keeping action before data; a JSONException,
	 * which JSONObject.put raises for a NaN or infinite coordinate, is swallowed and no request is
	 * sent.
	 */
	private void GetBureauList(int distancePosition, int categoryPosition) {
		Category cat = bureauCatList.get(categoryPosition);
		Distance dist = MyApps.distanceList.get(distancePosition);

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("cas", "1");
			jsonObject.put("latitude", MyApps.latitude);
			jsonObject.put("longitude", MyApps.longitude);
			jsonObject.put("categorie", cat.getIdCategory());
			jsonObject.put("distance", dist.getIdDistance());
			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Bureau");
			nameValuePairs.put("data", jsonObject.toString());

			CommonTask mytest = new CommonTask(new I_CommonTask() {

				@Override
				public void onResult(final JSONObject json) {
					MyLog.Write("ExploitJSON", json.toString());
					
					// The result is drawn only inside the getMapAsync callback, so the list,
					// markers and header all appear together once the map is ready.
					if (mSupportMapFragment != null) {
						mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {

						    @Override
						    public void onMapReady(GoogleMap googleMap) {
						        if (googleMap != null) {

									// Unlike GetBureauListSelect this path does not clear the map,
									// so markers are added on top of whatever the map already
									// shows.
									proximityBureauList = new ArrayList<Bureau>();

									try {
										JSONArray jaAds = json.getJSONArray("Bureau");

										LatLng pos;
										int j = 0;
										
										// For each array entry a Bureau is parsed, added to the
										// list and given a marker at its own coordinates; an empty
										// array yields an empty list with no markers.
										for (int h = 0; h < jaAds.length(); h++) {
											JSONObject c = jaAds.getJSONObject(h);
											Bureau bureau = new Bureau();
											bureau.FromJson(c);											
											proximityBureauList.add(bureau);
	
											pos = new LatLng(bureau.getLatitude(),
													bureau.getLongitude());
	
											j = bureau.getIdCategory();											
											// Every shared category is scanned, so if several
											// share an id the last one's marker wins;
											// loadImageSync blocks until the icon bitmap is
											// loaded.
											for (Category cat : MyApps.categoryBureau) {
												if (cat.getIdCategory() == j) {
													myMarker=MyApps.imageLoader.loadImageSync(cat.getMarker());
												}
											}										
											
											// The icon is resized to a square of
											// Constants.markerSize on each side before being
											// turned into a marker descriptor.
											googleMap.addMarker(new MarkerOptions()
													.position(pos).icon(
															BitmapDescriptorFactory
																	.fromBitmap(Tools.resizeMapIcons(
																			myMarker,
																			Constants.markerSize,
																			Constants.markerSize))));
	
										}
	
									} catch (Exception e) {
										// On any parse or marker failure, bureaus already parsed
										// stay in the list and are still shown below; the
										// placeholder Ads with view type 2 goes to
										// proximityAdsList, not to the bureau adapter.
										e.printStackTrace();
										Ads adsEmpty = new Ads();
										adsEmpty.setViewtype(2);
										proximityAdsList.add(adsEmpty);
									}

									// Published before the adapter is built so the shared static
									// and the displayed list match.
									MyApps.BureauList = proximityBureauList;
									adapter = new BureauListAdapter(
											getActivity(), proximityBureauList);								
							
									// The animation wrapper is what the RecyclerView shows, while
									// the click listener is set on the inner adapter that owns the
									// items.
									mRecyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
									adapter.SetOnItemClickListener(new BureauListAdapter.OnItemClickListener() {
										@Override
										public void onItemClick(View view,
												int position, Bureau adc) {
											// The tapped bureau is passed through the static field
											// before DetailBureau starts, then a push-up
											// transition runs.
											MyApps.detailBureau=adc;
											Intent intentDetailBureau = new Intent(getActivity(), DetailBureau.class);
											startActivity(intentDetailBureau);
											getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
										}
									});
									// The camera centres on the user's position at zoom 7 rather
									// than fitting the markers, so far bureaus can sit outside the
									// view.
									CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(MyApps.latitude, MyApps.longitude), 7);
									googleMap.animateCamera(cameraUpdate);
									loading.setVisibility(View.GONE);
									mRecyclerView.setVisibility(View.VISIBLE);
									rel_header.setVisibility(View.VISIBLE);

						            // Any tap on the lite map opens the full MapsBureau screen
						            // with no bureau selected.
						            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
						
						                @Override
						                public void onMapClick(LatLng latLng) {
						                    
						                	MyApps.detailBureau=null;
											Intent intentMaps = new Intent(getActivity(), MapsBureau.class);
											startActivity(intentMaps);
						                }
						            });
						            
						        }
						    }
						});
					}

				}

				@Override
				public void onSystemError(String msgError) {
					// The toast is guarded for a detached fragment, but the list, spinner and
					// header views are still updated.
					MyLog.Write("RecycleList : onSystemError", msgError);
					if (getActivity() != null) Toast.makeText(getActivity(), msgError,
							Toast.LENGTH_SHORT).show();

					mRecyclerView.setVisibility(View.INVISIBLE);
					loading.setVisibility(View.GONE);
					rel_header.setVisibility(View.GONE);
				}

				@Override
				public void onCustomError(int numError, String msgError,
						JSONObject json) {
					MyLog.Write("RecycleList : onCustomError", msgError);
					loading.setVisibility(View.GONE);
					if (getActivity() != null) Toast.makeText(getActivity(), msgError,
							Toast.LENGTH_SHORT).show();
					mRecyclerView.setVisibility(View.INVISIBLE);
					rel_header.setVisibility(View.GONE);
				}

				@Override
				public void doPreExecute() {
					MyLog.Write("RecycleList", "doPreExecute GetBureauList");
					loading.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);

					// An existing child fragment in mapwhere is reused, as after a view
					// recreation; otherwise a lite-mode map with its toolbar off is created and
					// committed into that container.
					mSupportMapFragment = (SupportMapFragment) getChildFragmentManager()
							.findFragmentById(R.id.mapwhere);
					
					if (mSupportMapFragment == null) {
						FragmentManager fm = getChildFragmentManager();
						FragmentTransaction fragmentTransaction = fm
								.beginTransaction();
						GoogleMapOptions options = new GoogleMapOptions()
								.liteMode(true).mapToolbarEnabled(false);
						mSupportMapFragment = SupportMapFragment
								.newInstance(options);

						fragmentTransaction.replace(R.id.mapwhere,
								mSupportMapFragment).commit();
					}

				}

			}, getString(R.string.url), nameValuePairs, getActivity(),
					"GetBureauList");
			mytest.execute();
		} catch (JSONException e) {
		}
	}

	/**
	 * Same request as GetBureauList plus a "Language" field from the device locale; it clears old
	 * markers first, treats a custom error as an empty result, and never creates the map fragment,
	 * so without an earlier GetBureauList it renders nothing.
	 */
	private void GetBureauListSelect(int distancePosition, int categoryPosition) {
		Category cat = bureauCatList.get(categoryPosition);
		Distance dist = MyApps.distanceList.get(distancePosition);

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("cas", "1");
			jsonObject.put("latitude", MyApps.latitude);
			jsonObject.put("longitude", MyApps.longitude);
			jsonObject.put("categorie", cat.getIdCategory());
			jsonObject.put("distance", dist.getIdDistance());
			jsonObject.put("Language", Locale.getDefault().getLanguage());
			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Bureau");
			nameValuePairs.put("data", jsonObject.toString());

			CommonTask mytest = new CommonTask(new I_CommonTask() {

				@Override
				public void onResult(final JSONObject json) {
					MyLog.Write("ExploitJSON", json.toString());
					
					if (mSupportMapFragment != null) {
						mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {

						    @Override
						    public void onMapReady(GoogleMap googleMap) {
						        if (googleMap != null) {
						        	// Clearing first removes the previous filter's markers so only
						        	// bureaus matching the new selection remain.
						        	googleMap.clear();

									proximityBureauList = new ArrayList<Bureau>();

									try {
										JSONArray jaAds = json.getJSONArray("Bureau");

										LatLng pos;
										int j = 0;
										
										for (int h = 0; h < jaAds.length(); h++) {
											JSONObject c = jaAds.getJSONObject(h);
											Bureau bureau = new Bureau();
											bureau.FromJson(c);											
											proximityBureauList.add(bureau);
	
											pos = new LatLng(bureau.getLatitude(),
													bureau.getLongitude());
	
											j = bureau.getIdCategory();											
											for (Category cat : MyApps.categoryBureau) {
												if (cat.getIdCategory() == j) {
													myMarker=MyApps.imageLoader.loadImageSync(cat.getMarker());
												}
											}										
											
											googleMap.addMarker(new MarkerOptions()
													.position(pos).icon(
															BitmapDescriptorFactory
																	.fromBitmap(Tools.resizeMapIcons(
																			myMarker,
																			Constants.markerSize,
																			Constants.markerSize))));
	
										}
	
									} catch (Exception e) {
										e.printStackTrace();
										Ads adsEmpty = new Ads();
										adsEmpty.setViewtype(2);
										proximityAdsList.add(adsEmpty);
									}

									// Overwrites the static list from the previous selection with
									// the newly filtered one.
									MyApps.BureauList = proximityBureauList;
									adapter = new BureauListAdapter(
											getActivity(), proximityBureauList);								
							
									mRecyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
									adapter.SetOnItemClickListener(new BureauListAdapter.OnItemClickListener() {
										@Override
										public void onItemClick(View view,
												int position, Bureau adc) {
											MyApps.detailBureau=adc;
											Intent intentDetailBureau = new Intent(getActivity(), DetailBureau.class);
											startActivity(intentDetailBureau);
											getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
										}
									});
									// Same fixed zoom-7 view on the user's position, so changing
									// the distance filter does not change the camera.
									CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(MyApps.latitude, MyApps.longitude), 7);
									googleMap.animateCamera(cameraUpdate);
									loading.setVisibility(View.GONE);
									mRecyclerView.setVisibility(View.VISIBLE);
									rel_header.setVisibility(View.VISIBLE);

						            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
						
						                @Override
						                public void onMapClick(LatLng latLng) {
						                    
						                	MyApps.detailBureau=null;
											Intent intentMaps = new Intent(getActivity(), MapsBureau.class);
											startActivity(intentMaps);
						                }
						            });
						            
						        }
						    }
						});
						
					}
				}

				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("RecycleList : onSystemError", msgError);
					if (getActivity() != null) Toast.makeText(getActivity(), msgError,
							Toast.LENGTH_SHORT).show();

					mRecyclerView.setVisibility(View.INVISIBLE);
					loading.setVisibility(View.GONE);
					rel_header.setVisibility(View.GONE);
				}

				@Override
				public void onCustomError(int numError, String msgError,
						JSONObject json) {
					// A custom error is shown as an empty result: the empty-state text appears,
					// the map is cleared, no toast is shown, and the header keeps its current
					// visibility.
					MyLog.Write("RecycleList : onCustomError", msgError);
					loading.setVisibility(View.GONE);
					mRecyclerView.setVisibility(View.INVISIBLE);
					txt_vide.setVisibility(View.VISIBLE);
					if (mSupportMapFragment != null) {
						mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {

						    @Override
						    public void onMapReady(GoogleMap googleMap) {
						        if (googleMap != null) {
						        	googleMap.clear();
						        }
						    }
						}); }
				}

				@Override
				public void doPreExecute() {
					// Only the views are reset here; the existing map fragment is reused as it is.
					MyLog.Write("RecycleList", "doPreExecute GetBureauList");
					loading.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
					txt_vide.setVisibility(View.GONE);
				}

			}, getString(R.string.url), nameValuePairs, getActivity(),
					"GetBureauList");
			mytest.execute();
		} catch (JSONException e) {
		}
	}

	private void ExploitJson(JSONObject json) {

	}

	/**
	 * Called only because onCreate enabled the options menu; it adds the global menu entries to
	 * the host's menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.global, menu);
	}

}
