/*
 * Lists found-item ads for the tablet layout, with a detail pane (map, photo gallery, sponsor
 * block) beside the list. onCreateView either starts a network request through GetAdsList or, when
 * offline, parses the stored text named "AdsFindList". ExploitJson turns the reply into a
 * proximity list and a latest list, publishes them in static MyApps fields, and binds the list.
 * ShowDetail then renders whatever MyApps.detailAds holds. List taps and the swap button change
 * that shared ad and call ShowDetail again, and a confirmed report goes through SignalAds, which
 * then swaps in a fresh instance of this fragment.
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

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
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

public class AdsFindList_t extends Fragment {
	/**
	 * Proximity ads followed by latest ads, in that order; placeholders are never added, so only
	 * parsed ads appear here, and the first entry becomes the default detail ad.
	 */
	private ArrayList<Ads> globalList;
	/**
	 * Latest ads from "LastAds"; ends with a placeholder of view type 2 when that section can't be
	 * fully read.
	 */
	private ArrayList<Ads> lastyAdsList;
	/**
	 * Proximity ads from "ProximityAds"; ends with a placeholder of view type 2 when that section
	 * can't be fully read.
	 */
	private ArrayList<Ads> proximityAdsList;

	private View view;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;

	private SupportMapFragment mSupportMapFragment;
	private GoogleMap mMap;
	private Bitmap myMarker;

	/**
	 * 1 while the proximity list is shown and 0 while the latest list is shown; it starts at 1
	 * because ExploitJson binds the proximity list first, so the first swap tap shows the latest
	 * list.
	 */
	private int check = 1;

	private ProgressBarCircularIndeterminate loading;
	private LinearLayout rel_loading;

	/**
	 * Copy of MyApps.detailAds taken at the start of ShowDetail; the map callback, share button
	 * and SignalAds all read this field at the moment they run.
	 */
	private Ads detailAds;
	private AdsListAdapter adapter;
	private RelativeLayout rel_showDetail, rel_showEmpty, rel_sponsor;
	private Tracker mTracker;

	private View fab;
	private ImageView img_maps, img_ads;
	private TextView title_ads, title_description;
	/**
	 * 0 until the user confirms a report, then 1 for the rest of this fragment's life; it is also
	 * sent as the report status.
	 */
	private int checkWarning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		MyApps application = (MyApps) getActivity().getApplication();
		mTracker = application.getDefaultTracker();

		// One screen-view hit is sent per fragment creation, not per resume.
		mTracker.setScreenName("AdsFindList_t");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onResume() {
		// The cast requires the host activity to be MainActivity_t; section 2 is reported each
		// time the fragment resumes.
		super.onResume();
		((MainActivity_t) getActivity()).onSectionAttached(2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.adslist_t, container, false);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.cardList);
		rel_showDetail = (RelativeLayout) view
				.findViewById(R.id.id_rel_showDetail);
		rel_showEmpty = (RelativeLayout) view.findViewById(R.id.id_rel_showEmpty);
		rel_loading = (LinearLayout) view.findViewById(R.id.id_rel_loading);

		img_maps = (ImageView) view.findViewById(R.id.id_img_maps);
		// Opens the full map screen with the same slide animation used by the add button.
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

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

		ImageView img_add = (ImageView) view.findViewById(R.id.id_img_add);
		img_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent before the write screen starts, so it is recorded
				// even if the user backs out.
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action").setAction("WriteFind_t").build());

				Intent intentDetailProduct = new Intent(getActivity(),
						WriteFindAds_t.class);
				startActivity(intentDetailProduct);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// toggles between nearby ads and latest ads
		ImageView img_swap = (ImageView) view.findViewById(R.id.id_img_swap);
		img_swap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lists are null until ExploitJson has run, and then there is nothing to swap.
				if (lastyAdsList == null) return;
				// A new adapter and listener are built on every swap because the click listener
				// belongs to the adapter instance.
				if (check == 0) {

					((MainActivity_t) getActivity())
							.switchTitle(getString(R.string.findObjectProximity));

					adapter = new AdsListAdapter(getActivity(),
							proximityAdsList, lastyAdsList);
					mRecyclerView.setAdapter(adapter);
					adapter.SetOnItemClickListener(new AdsListAdapter.OnItemClickListener() {
						@Override
						public void onPagerClick(View view, int position) {
							;
						}

						@Override
						public void onItemClick(View view, int position,
								Ads ads) {
							MyApps.detailAds = ads;
							ShowDetail();

						}
					});
					check = 1;
					// A lone placeholder means no proximity ads could be read, so the empty panel
					// replaces the detail pane. Example: "ProximityAds" missing gives the list
					// [placeholder]; its size is 1 and its view type is 2, so the empty panel is
					// shown.
					if (proximityAdsList.size() == 1
							&& proximityAdsList.get(0).getViewtype() == 2) {

						rel_showDetail.setVisibility(View.GONE);
						rel_showEmpty.setVisibility(View.VISIBLE);
					} else
						ShowDetail();

					mRecyclerView.setVisibility(View.VISIBLE);

				} else {

					((MainActivity_t) getActivity())
							.switchTitle(getString(R.string.lastFindObject));
					// The latest list is passed as both arguments, so the adapter sees only latest
					// ads in this mode.
					adapter = new AdsListAdapter(getActivity(), lastyAdsList,
							lastyAdsList);
					mRecyclerView.setAdapter(adapter);
					adapter.SetOnItemClickListener(new AdsListAdapter.OnItemClickListener() {
						@Override
						public void onPagerClick(View view, int position) {
							;
						}

						@Override
						public void onItemClick(View view, int position,
								Ads ads) {
							MyApps.detailAds = ads;
							ShowDetail();

						}
					});
					check = 0;

					// The pane is shown again here because the proximity branch may have swapped
					// it for the empty panel.
					rel_showDetail.setVisibility(View.VISIBLE);
					rel_showEmpty.setVisibility(View.GONE);
					// Renders MyApps.detailAds unchanged, which is the last ad picked in either
					// list, not necessarily an entry of the latest list.
					ShowDetail();
					mRecyclerView.setVisibility(View.VISIBLE);

				}
			}
		});

		RelativeLayout rel_choice = (RelativeLayout) view
				.findViewById(R.id.id_rel_choice);
		rel_choice.setVisibility(View.VISIBLE);

		ImageView img_empty = (ImageView) view.findViewById(R.id.id_img_empty);
		img_empty.setImageResource(R.drawable.ic_find_b);

		// Reuses the child map fragment if one is already attached under R.id.map, so recreating
		// the view does not stack a second map.
		mSupportMapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map);

		if (mSupportMapFragment == null) {
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			GoogleMapOptions options = new GoogleMapOptions()
					.zoomGesturesEnabled(true);
			mSupportMapFragment = SupportMapFragment.newInstance(options);
			fragmentTransaction.replace(R.id.map, mSupportMapFragment).commit();

		}

		// Online, the list comes from the server; offline, a toast is shown and the stored text is
		// parsed instead, and a JSONException there only prints a stack trace, leaving the list
		// unbound.
		if (Tools.IsNetworkConnected(getActivity().getApplicationContext()))
			GetAdsList();
		else {
			Toast.makeText(getActivity(),
					getString(R.string.checkNetworkConnexion),
					Toast.LENGTH_SHORT).show();
			String jsonBdd = Tools.ReadFileAsString(getActivity()
					.getApplicationContext(), "AdsFindList");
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

	private void GetAdsList() {
		// Request body: case code "1", current coordinates from MyApps, the device language and
		// binValue 4. It is sent as form fields "action" and "data", and LinkedHashMap keeps them
		// in that order.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cas", "1");
			jsonObject.put("latitude", MyApps.latitude);
			jsonObject.put("longitude", MyApps.longitude);
			jsonObject.put("Language", Locale.getDefault().getLanguage());
			jsonObject.put("binValue", 4);

			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Ads");
			nameValuePairs.put("data", jsonObject.toString());
			CommonTask GetAdsListTask = new CommonTask(new I_CommonTask() {
				@Override
				public void doPreExecute() {
					MyLog.Write("RecycleList", "doPreExecute GetAdsList");
					// The list is hidden and the loading panel shown until ExploitJson or an error
					// callback changes them.
					mRecyclerView.setVisibility(View.GONE);
					rel_loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("RecycleList : onSystemError", msgError);
					// The toast is skipped when the fragment is no longer attached, since
					// getActivity() would return null.
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT)
							.show();
					// On failure the list and the loading panel are hidden.
					mRecyclerView.setVisibility(View.INVISIBLE);
					rel_loading.setVisibility(View.GONE);
				}

				@Override
				public void onCustomError(int numError, String msgError,
						JSONObject json) {
					MyLog.Write("RecycleList : onCustomError", msgError);
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT)
							.show();
					mRecyclerView.setVisibility(View.INVISIBLE);
					rel_loading.setVisibility(View.GONE);
				}

				@Override
				public void onResult(JSONObject json) {
					ExploitJson(json);
				}
			}, getString(R.string.url), nameValuePairs, getActivity(), "AdsFindList");
			GetAdsListTask.execute();
		} catch (JSONException e1) {
		}
	}

	/**
	 * Rebuilds all three lists from scratch on every call, so results from an earlier load are
	 * dropped rather than merged.
	 */
	private void ExploitJson(JSONObject json) {

		MyLog.Write("ExploitJSON", json.toString());
		lastyAdsList = new ArrayList<Ads>();
		proximityAdsList = new ArrayList<Ads>();
		globalList = new ArrayList<Ads>();

		try {
			// Each section is parsed in its own try block, so a failure in one section leaves the
			// other intact. Example: a "ProximityAds" array of three whose second entry is not an
			// object gives [ad1, placeholder], because entries parsed before the failure are kept.
			JSONArray jaAds = json.getJSONArray("ProximityAds");
			for (int h = 0; h < jaAds.length(); h++) {
				JSONObject c = jaAds.getJSONObject(h);
				Ads ads = new Ads();
				ads.FromJson(c);
				proximityAdsList.add(ads);
				globalList.add(ads);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The placeholder goes only into the section list, never into globalList.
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
		} catch (Exception e) {
			e.printStackTrace();
			Ads adsEmpty = new Ads();
			adsEmpty.setViewtype(2);
			lastyAdsList.add(adsEmpty);
		}

		// Global
		MyApps.proximityLostAdsList = proximityAdsList;
		MyApps.lastLostAdsList = lastyAdsList;
		MyApps.globalList = globalList;
		// The default detail is the first proximity ad, or the first latest ad when the proximity
		// section is empty.
		MyApps.detailAds = globalList.get(0);

		// This only hides the pane for an empty proximity result; it never shows it again for a
		// non-empty one.
		if (proximityAdsList.size() == 1
				&& proximityAdsList.get(0).getViewtype() == 2) {
			rel_showDetail.setVisibility(View.GONE);
			rel_showEmpty.setVisibility(View.VISIBLE);
		}

		// specify an adapter
		adapter = new AdsListAdapter(getActivity(), proximityAdsList,
				lastyAdsList);
		mRecyclerView.setAdapter(adapter);
		adapter.SetOnItemClickListener(new AdsListAdapter.OnItemClickListener() {
			@Override
			public void onPagerClick(View view, int position) {

			}

			@Override
			public void onItemClick(View view, int position, Ads ads) {
				MyApps.detailAds = ads;
				ShowDetail();
			}
		});

		// The list becomes visible only after the default ad has been rendered, undoing the hide
		// from doPreExecute.
		ShowDetail();
		mRecyclerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds every detail view and listener from MyApps.detailAds on each selection;
	 * setOnClickListener replaces the previous listener, so repeated calls don't stack handlers.
	 */
	private void ShowDetail() {

		MyApps.mInitGoogleApiClient = false;
		detailAds = MyApps.detailAds;

		if (mSupportMapFragment != null) {
			// The callback reads the field detailAds when the map is ready, so if the selection
			// changes before then, the newest ad is drawn.
			mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					if (googleMap != null) {
						// Clearing first keeps exactly one marker, the selected ad's, on the map.
						googleMap.clear();
						int j = detailAds.getIdCategory();
						// The last category whose id matches wins; if none match, myMarker keeps
						// the bitmap from an earlier call. loadImageSync blocks the calling thread
						// until the image is loaded.
						for (Category cat : MyApps.categoryList) {
							if (cat.getIdCategory() == j)
								myMarker = MyApps.imageLoader.loadImageSync(cat
										.getMarker());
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
						// Zoom level 15 centres the camera on the ad's own coordinates.
						googleMap.moveCamera(CameraUpdateFactory
								.newLatLngZoom(latLng, 15));
					}
				}

			});
		}

		// A warning flag of 1 shows this non-cancelable notice every time the ad is displayed, not
		// just once.
		if (detailAds.getWarning() == 1) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(getActivity(), R.style.myDialog));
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

		final ScrollView mScrollView = (ScrollView) view
				.findViewById(R.id.scrollView3);
		ImageView transparentImageView = (ImageView) view
				.findViewById(R.id.transparent_image);

		// The transparent image lies over the map. On down and move it stops the ScrollView from
		// stealing the gesture and returns false, so the event still reaches the map; on up,
		// scrolling is allowed again.
		transparentImageView.setOnTouchListener(new ImageView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					mScrollView.requestDisallowInterceptTouchEvent(true);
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

		TextView txt_title = (TextView) view.findViewById(R.id.id_txt_detail_title);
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
				if (Tools.IsNetworkConnected(getActivity()
						.getApplicationContext())) {
					// Once a report is confirmed, checkWarning stays 1, and later taps with a
					// connection do nothing.
					if (checkWarning == 0) {

						android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
								new ContextThemeWrapper(getActivity(),
										R.style.myDialog));

						alertDialogBuilder
								.setTitle(getString(R.string.signal));
						alertDialogBuilder
								.setMessage(getString(R.string.signalContent))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// The flag is set before SignalAds so the request
												// carries status 1.
												checkWarning = 1;
												SignalAds();
												dialog.cancel();
											}
										})
								.setNegativeButton(getString(R.string.no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				} else
					Toast.makeText(getActivity(),
							getString(R.string.checkNetworkConnexion),
							Toast.LENGTH_SHORT).show();
			}
		});

		TextView btn_contact = (TextView) view
				.findViewById(R.id.id_btn_contact);
		btn_contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The contact form opens as a dialog fragment in this fragment's own manager, not
				// the child manager.
				FragmentManager fm = getFragmentManager();
				Contact_t mydialogFragment = new Contact_t();
				mydialogFragment.show(fm, "Sample Fragment");
			}
		});

		int j = detailAds.getIdCategory();

		for (Category cat : MyApps.categoryList) {
			if (cat.getIdCategory() == j)
				myMarker = MyApps.imageLoader.loadImageSync(cat.getMarker());
		}

		final ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
		// The first image is always added; the second and third are added only when non-empty.
		// Example: an empty image2 and a set image3 give two pages, so the indicator is attached.
		ArrayList<String> arrayGallerie = new ArrayList<String>();
		arrayGallerie.add(detailAds.getGallery().getImage());
		if (detailAds.getGallery().getImage2().length() != 0)
			arrayGallerie.add(detailAds.getGallery().getImage2());
		if (detailAds.getGallery().getImage3().length() != 0)
			arrayGallerie.add(detailAds.getGallery().getImage3());
		final GalleryPagerAdapter_t galleryAdapter = new GalleryPagerAdapter_t(
				getActivity(), arrayGallerie);
		pager.setAdapter(galleryAdapter);
		if (arrayGallerie.size() > 1) {
			CirclePageIndicator mIndicator = (CirclePageIndicator) view
					.findViewById(R.id.indicator);
			mIndicator.setViewPager(pager);
		}
		txt_title.setText(detailAds.getTitle());
		txt_description.setText(detailAds.getDescription());
		txt_address.setText(detailAds.getAddress());
		// The prefix string is joined directly to the pseudonym, with no separator added here.
		txt_by.setText(getString(R.string.publishBy) + detailAds.getPseudo());
		txt_date.setText(detailAds.getEffectDate());
		txt_distance.setText(detailAds.getDistance());

		FloatingActionButton fab = (FloatingActionButton) view
				.findViewById(R.id.fab2);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action").setAction("ShareDetailAds")
						.build());

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET lets the chooser's activity be removed from
				// the task when the task is reset.
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
				// The link is built from the ad shown at tap time, because the field is read
				// inside the handler.
				share.putExtra(
						Intent.EXTRA_TEXT,
						"http://links.example/index.php?ads="
								+ AdsFindList_t.this.detailAds.getIdAds());
				startActivity(Intent.createChooser(share, "Share link!"));
			}
		});

		final RelativeLayout rel_sponsor = (RelativeLayout) view
				.findViewById(R.id.id_rel_sponsor);
		// MyApps.pub switches the sponsor block on; the lookup uses the ad title with the fixed
		// arguments "All" and "FR". A result fills the block and makes it open the product URL in
		// a browser, and an error hides it.
		if (MyApps.pub) {
			final ImageView img_ads = (ImageView) view
					.findViewById(R.id.id_img_sponsor);
			final TextView title_ads = (TextView) view
					.findViewById(R.id.id_txt_title_sponsor);
			final TextView title_description = (TextView) view
					.findViewById(R.id.id_txt_description_spnsor);

			final Amazon am = new Amazon("All", "FR", detailAds.getTitle());

			am.GetAds(getActivity(), new Amazon.IOnResult() {
				@Override
				public void onResult(final Amazon amazon, int position) {
					rel_sponsor.setVisibility(View.VISIBLE);
					title_ads.setText(amazon.getTitle());
					title_description.setText(Html.fromHtml(amazon
							.getDescription()));

					rel_sponsor.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(amazon.getUrl()));
							getActivity().startActivity(browserIntent);
						}
					});
					MyApps.imageLoader.displayImage(amazon.getThumbnail(),
							img_ads);
				}

				@Override
				public void onError(String msg) {
					rel_sponsor.setVisibility(View.GONE);
				}
			});
		} else
			rel_sponsor.setVisibility(View.GONE);

		// Ends the loading state begun in doPreExecute, both locally and in the host activity.
		rel_loading.setVisibility(View.GONE);
		((MainActivity_t) getActivity()).switchLoading(false);

	}

	private void SignalAds() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Report body: case code "3", the phone id, the displayed ad's id and the current
			// checkWarning value, sent with the same form fields as GetAdsList.
			jsonObject.put("cas", "3");
			jsonObject.put("idPhone", MyApps.phoneId);
			jsonObject.put("idAds", detailAds.getIdAds());
			jsonObject.put("status", checkWarning);

			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Ads");
			nameValuePairs.put("data", jsonObject.toString());

			CommonTask mytest = new CommonTask(new I_CommonTask() {
				public void doPreExecute() {
					MyLog.Write("SignalAds", "doPreExecute SignalAds");
				}

				// Failures are only logged, so the user gets no message and the list is not
				// reloaded.
				public void onSystemError(String msgError) {
					MyLog.Write("SignalAds : onSystemError", msgError);
				}

				public void onCustomError(int numError, String msgError,
						JSONObject json) {
					MyLog.Write("SignalAds : onCustomError", msgError);

				}

				public void onResult(JSONObject json) {
					MyLog.Write("SignalAds : onResult", "OK");
					// On success the host replaces this fragment with a new instance, which
					// fetches the list again in its onCreateView.
					Fragment mContent = new AdsFindList_t();
					((MainActivity_t) getActivity()).switchContent(mContent);

				}
			}, getString(R.string.url), nameValuePairs, getActivity(), "SignalAds");

			mytest.execute();
		} catch (JSONException e1) {
		}
	}

}
