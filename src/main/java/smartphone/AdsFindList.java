/*
 * Fragment listing ads for found items, with a button that opens WriteFindAds. On each resume it
 * tells MainActivity that section 2 is showing. When online it posts an "Ads" request through
 * CommonTask; when offline it reparses the reply that CommonTask cached under "AdsFindList". Both
 * paths end in ExploitJson, which splits the reply into latest and nearby lists, stores them in
 * MyApps and binds a new adapter. Tapping an item opens the ad's link or DetailAds.
 */
package smartphone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import application.MyApps;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorretor.wim.R;

import common.adapter.AdsListAdapter;
import common.dal.Ads;
import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.Constants;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsFindList extends Fragment {

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private View view;
	private AdsListAdapter adapter;
	private View fab;
	private Tracker mTracker;

	/**
	 * proximityAdsList also holds the header, ad and empty rows; globalList holds only real latest
	 * and nearby ads.
	 */
	private ArrayList<Ads> proximityAdsList;
	private ArrayList<Ads> lastyAdsList;
	private ArrayList<Ads> globalList;
	private ProgressBarCircularIndeterminate loading;
	/**
	 * Counts nearby items since the last ad row while ExploitJson runs.
	 */
	private int countPub;

	public AdsFindList() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Required so that onCreateOptionsMenu gets called.
		setHasOptionsMenu(true);

		MyApps application = (MyApps) getActivity().getApplication();
		mTracker = application.getDefaultTracker();

		mTracker.setScreenName("AdsFindList");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).onSectionAttached(2);

		if (Tools.IsNetworkConnected(getActivity().getApplicationContext())) {
			GetAdsList();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT)
					.show();

			// This is the file CommonTask writes after a numError 0 reply to the "AdsFindList"
			// request; if its text does not parse, the exception is printed and no list is bound.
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

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.common_list, container, false);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.cardList);

		loading = (ProgressBarCircularIndeterminate) view
				.findViewById(R.id.id_progress_loading);
		fab = view.findViewById(R.id.fab);

		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Action").setAction("WriteFind").build());

				Intent intentDetailProduct = new Intent(getActivity(),
						WriteFindAds.class);
				startActivity(intentDetailProduct);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		return view;
	}

	private void GetAdsList() {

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

			// The last argument names the cache file that CommonTask writes on success, the same
			// name the offline path reads.
			CommonTask mytest = new CommonTask(new I_CommonTask() {

				@Override
				public void doPreExecute() {
					MyLog.Write("RecycleList", "doPreExecute GetAdsList");
					loading.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
				}

				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("RecycleList : onSystemError", msgError);
					loading.setVisibility(View.GONE);
					// The callback may run after the fragment has detached, so the toast is
					// skipped when there is no activity.
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT)
							.show();
					mRecyclerView.setVisibility(View.INVISIBLE);

				}

				@Override
				public void onResult(JSONObject json) {

					/**
					 * Everything is good ! show all
					 * */
					ExploitJson(json);

				}

				@Override
				public void onCustomError(int numError, String msgError,
						JSONObject json) {

					MyLog.Write("RecycleList : onCustomError", msgError);
					loading.setVisibility(View.GONE);
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT)
							.show();
					mRecyclerView.setVisibility(View.INVISIBLE);
				}

			}, getString(R.string.url), nameValuePairs, getActivity(),
					"AdsFindList");

			// execute() must be called from the UI thread; a JSONException while building the
			// payload skips the request without any message.
			mytest.execute();
		} catch (JSONException e) {
		}
	}

	private void ExploitJson(JSONObject json) {

		MyLog.Write("ExploitJSON", json.toString());
		// All three lists are new objects on each call, so references taken earlier still point to
		// the old contents.
		lastyAdsList = new ArrayList<Ads>();
		proximityAdsList = new ArrayList<Ads>();
		globalList = new ArrayList<Ads>();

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
		}

		// Ajout habillage
		Ads adsHeader = new Ads();
		// View type 0 makes the first nearby row a header; this row stays even when parsing below
		// fails.
		adsHeader.setViewtype(0);
		proximityAdsList.add(adsHeader);

		try {

			JSONArray jaAds = json.getJSONArray("ProximityAds");

			// countPub starts at 1, so with numberOfAds 5, items 0 to 3 are added normally. On
			// item 4 countPub reaches 5, so that entry becomes a type 3 ad row, countPub resets to
			// 0 and h steps back. The next pass then reads item 4 again as a normal item with
			// countPub 1, so an ad row follows every four normal items.
			countPub = 1;

			for (int h = 0; h < jaAds.length(); h++) {
				JSONObject c = jaAds.getJSONObject(h);

				Ads ads = new Ads();
				ads.FromJson(c);

				// MyApps.pub is set from the latest CommonTask reply; when it is false, no ad rows
				// are inserted.
				if (MyApps.pub) {

					// every numberOfAds items, the entry is shown as an ad and re-read as a normal item
					if (countPub == Constants.numberOfAds) {
						ads.setViewtype(3);
						proximityAdsList.add(ads);
						countPub = 0;
						h--;

					} else {
						proximityAdsList.add(ads);
						globalList.add(ads);
					}
					countPub++;
				} else {
					proximityAdsList.add(ads);
					globalList.add(ads);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// View type 2 appends an empty row after any nearby items already added; an empty but
			// valid array adds no such row.
			Ads adsEmpty = new Ads();
			adsEmpty.setViewtype(2);
			proximityAdsList.add(adsEmpty);
		}

		// Sauvegarde global
		MyApps.proximityLostAdsList = proximityAdsList;
		MyApps.lastLostAdsList = lastyAdsList;
		MyApps.globalList = globalList;

		adapter = new AdsListAdapter(getActivity(), proximityAdsList,
				lastyAdsList);

		mRecyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
		adapter.SetOnItemClickListener(new AdsListAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position, Ads ads) {

				// Type 3 rows are ad rows, so their url opens in a browser instead of the detail
				// screen.
				if (ads.getViewtype() == 3) {

					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(ads.getUrl()));
					startActivity(browserIntent);

				} else {

					// The chosen ad is passed through this static field, not the intent; the
					// bundle carries only checkNatureAds 0.
					MyApps.detailAds = ads;

					Intent intentDetailAds = new Intent(getActivity(),
							DetailAds.class);

					Bundle b = new Bundle();
					b.putInt("checkNatureAds", 0);
					intentDetailAds.putExtras(b);
					startActivity(intentDetailAds);
					getActivity().overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_out);
				}
			}

			@Override
			public void onPagerClick(View view, int position) {

				// Pager positions index lastyAdsList directly, and that list holds the LastAds
				// entries in order.
				MyApps.detailAds = lastyAdsList.get(position);

				Intent intentDetailAds = new Intent(getActivity(),
						DetailAds.class);
				Bundle b = new Bundle();
				b.putInt("checkNatureAds", 0);
				intentDetailAds.putExtras(b);
				startActivity(intentDetailAds);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);

			}

		});

		// On the offline path doPreExecute never ran, so these calls also set the views in that
		// case.
		loading.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.global, menu);
	}

}
