/*
 * Shows the list of lost-item ads. On each resume it either asks the server for the lists through
 * CommonTask or, when offline, reads the saved response, and in both cases passes the JSON to
 * ExploitJson. ExploitJson builds a pager list of latest ads and a row list of nearby ads (header
 * row, optional sponsored slots, empty-state row). It publishes these lists to static MyApps
 * fields and installs a fresh adapter whose clicks open DetailAds or a browser. ExploitJson shows
 * and hides the views found in onCreateView, so it must only run after that method.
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

public class AdsLostList  extends Fragment {
    private AdsListAdapter adapter;
    private View view;
    /**
     * lastyAdsList holds the "LastAds" items that feed the pager. globalList holds every real ad
     * from both arrays, with no header, ad slot or empty row. ExploitJson rebuilds both from
     * scratch on each call.
     */
    private ArrayList<Ads> lastyAdsList,globalList;
    /**
     * Row list handed to the adapter: a viewtype 0 header first, then nearby ads. Viewtype 3 slots
     * are mixed in when MyApps.pub is set, and a viewtype 2 row is added when parsing fails.
     */
    private ArrayList<Ads> proximityAdsList;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProgressBarCircularIndeterminate loading;
    /**
     * Counts rows added since the last sponsored slot; its starting value decides where the first
     * slot falls.
     */
    private int countPub;
    private View fab;
    private Tracker mTracker ;
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MyApps application = (MyApps) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("AdsLostList");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Reloads the list on every resume, not just the first, so returning from WriteLostAds or
     * DetailAds refetches.
     */
    public void onResume(){
        super.onResume();
        ((MainActivity) getActivity()).onSectionAttached(3);
        if(Tools.IsNetworkConnected(getActivity().getApplicationContext())){
            // Resets the shared MyApps.refresh flag before each online fetch.
            MyApps.refresh=0;
            GetAdsList();
        }else{
            // offline: fall back to the cached response
            Toast.makeText(getActivity(), getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
            // Reads the file named "AdsLostList", the same name passed to CommonTask as its last
            // argument. If the text is not valid JSON, the exception is only printed and the list
            // is not rebuilt.
            String jsonBdd = Tools.ReadFileAsString(getActivity().getApplicationContext(), "AdsLostList");
            try {
                JSONObject j = new JSONObject(jsonBdd);
                ExploitJson(j);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_list, container,false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.cardList);
        loading = (ProgressBarCircularIndeterminate)view.findViewById(R.id.id_progress_loading);
        fab = view.findViewById(R.id.fab);
        // Logs a "WriteLost" event, then opens WriteLostAds with a slide-left transition.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("WriteLost")
                        .build());
                Intent intentDetailProduct = new Intent(getActivity(), WriteLostAds.class);
                startActivity(intentDetailProduct);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        });

        mLayoutManager = new LinearLayoutManager(getActivity());


        mRecyclerView.setLayoutManager(mLayoutManager);
        return view;
    }


    /**
     * Builds the request as two form fields: action=Ads and data, a JSON string with cas "1", the
     * location from MyApps, the device language code and binValue 2. LinkedHashMap keeps the
     * fields in insertion order. A JSONException from put is swallowed, so no request is sent.
     */
    private void GetAdsList(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cas", "1");
            jsonObject.put("latitude", MyApps.latitude);
            jsonObject.put("longitude", MyApps.longitude);
            jsonObject.put("Language", Locale.getDefault().getLanguage());
            jsonObject.put("binValue", 2);
            Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
            nameValuePairs.put("action", "Ads");
            nameValuePairs.put("data", jsonObject.toString());

            CommonTask mytest = new CommonTask(
                    new I_CommonTask(){

                        @Override
                        public void doPreExecute() {
                            MyLog.Write("RecycleList", "doPreExecute GetAdsList");
                            loading.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);

                        }

                        @Override
                        public void onSystemError(String msgError) {
                            MyLog.Write("RecycleList : onSystemError", msgError);
                            if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
                            mRecyclerView.setVisibility(View.INVISIBLE);
                            loading.setVisibility(View.GONE);

                        }

                        @Override
                        public void onCustomError(int numError,String msgError,JSONObject json) {
                            MyLog.Write("RecycleList : onCustomError", msgError);
                            loading.setVisibility(View.GONE);
                            if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
                            mRecyclerView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onResult(JSONObject json) {
                            // ExploitJson has just replaced the adapter, so this notify acts on
                            // the new instance.
                            ExploitJson(json);
                            adapter.notifyDataSetChanged();

                        }},getString(R.string.url),nameValuePairs,getActivity(),"AdsLostList");
            mytest.execute();

        } catch (JSONException e) {
        }
    }

    /**
     * Same request as GetAdsList plus "page", sent as a string. Its onResult rebuilds every list
     * through ExploitJson instead of appending to the current rows.
     */
    private void GetMoreAdsList(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cas", "1");
            jsonObject.put("page", String.valueOf(currentPage));
            jsonObject.put("latitude", MyApps.latitude);
            jsonObject.put("longitude", MyApps.longitude);
            jsonObject.put("Language", Locale.getDefault().getLanguage());
            jsonObject.put("binValue", 2);
            Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
            nameValuePairs.put("action", "Ads");
            nameValuePairs.put("data", jsonObject.toString());

            CommonTask mytest = new CommonTask(
                    new I_CommonTask(){

                        @Override
                        public void doPreExecute() {
                            MyLog.Write("RecycleList", "doPreExecute GetAdsList");
                            loading.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);

                        }

                        @Override
                        public void onSystemError(String msgError) {
                            MyLog.Write("RecycleList : onSystemError", msgError);
                            if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
                            mRecyclerView.setVisibility(View.INVISIBLE);
                            loading.setVisibility(View.GONE);

                        }

                        @Override
                        public void onCustomError(int numError,String msgError,JSONObject json) {
                            MyLog.Write("RecycleList : onCustomError", msgError);
                            loading.setVisibility(View.GONE);
                            if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
                            mRecyclerView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onResult(JSONObject json) {
                            ExploitJson(json);

                        }},getString(R.string.url),nameValuePairs,getActivity(),"AdsLostList");
            mytest.execute();

        } catch (JSONException e) {
        }
    }

    /**
     * Turns a server or cached response into the three lists, then rebinds the RecyclerView. Each
     * call starts from empty lists, so earlier rows are dropped.
     */
    private void ExploitJson(JSONObject json){
        MyLog.Write("ExploitJSON",json.toString());
        lastyAdsList = new ArrayList<>();
        proximityAdsList = new ArrayList<>();
        globalList = new ArrayList<>();

        try {
            // A missing "LastAds" key or a bad item stops this loop. Items read before the failure
            // stay, and no empty row is added for the pager.
            JSONArray jaAds = json.getJSONArray("LastAds");

            for(int h=0;h<jaAds.length();h++) {
                JSONObject c = jaAds.getJSONObject(h);
                Ads ads = new Ads();
                ads.FromJson(c);
                lastyAdsList.add(ads);
                globalList.add(ads);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        //header for last ads
        Ads adsHeader=new Ads();
        // The header is added before any parsing, so proximityAdsList always has at least one row.
        adsHeader.setViewtype(0);
        proximityAdsList.add(adsHeader);

        try {
            JSONArray jaAds = json.getJSONArray("ProximityAds");
            // Starting at 1 puts the first slot after numberOfAds-1 real rows. With numberOfAds 3:
            // items 0 and 1 are added (count 2, 3), item 2 becomes a slot (count 0, then 1), and
            // item 2 is read again and added (count 2).
            countPub=1;
            for(int h=0;h<jaAds.length();h++) {
                JSONObject c = jaAds.getJSONObject(h);
                Ads ads = new Ads();
                ads.FromJson(c);
                if(MyApps.pub) {
                    // The slot is built from the current JSON item with viewtype 3, so its URL is
                    // the one opened on click. Slots never enter globalList.
                    if (countPub == Constants.numberOfAds) {
                        // insert an ad slot, then read the same item again on the next pass
                        ads.setViewtype(3);
                        proximityAdsList.add(ads);
                        countPub = 0;
                        // Stepping h back makes the loop parse the same item again into a new Ads
                        // object, so no real ad is lost.
                        h--;
                    } else {
                        proximityAdsList.add(ads);
                        globalList.add(ads);
                    }
                    countPub++;
                }else{
                    proximityAdsList.add(ads);
                    globalList.add(ads);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            // Any failure, including a missing "ProximityAds" key, appends a viewtype 2 row after
            // the rows already added. For example, a missing key gives header plus empty row.
            Ads adsEmpty=new Ads();
            adsEmpty.setViewtype(2);
            proximityAdsList.add(adsEmpty);
        }

        // The static fields are replaced by these new lists, not merged, so other screens see only
        // the latest response.
        MyApps.proximityLostAdsList=proximityAdsList;
        MyApps.lastLostAdsList=lastyAdsList;
        MyApps.globalList = globalList;



        // A new adapter is made on each call and wrapped in ScaleInAnimationAdapter, so rows
        // animate in on every reload.
        adapter = new AdsListAdapter(getActivity(),proximityAdsList,lastyAdsList);
        mRecyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
        adapter.SetOnItemClickListener(new AdsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view , int position, Ads ads) {
                // Sponsored slots open their URL in a browser. Other rows are stored in
                // MyApps.detailAds, and DetailAds is opened with checkNatureAds set to 1.
                if(ads.getViewtype()==3) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getUrl()));
                    startActivity(browserIntent);

                }else {
                    MyApps.detailAds = ads;
                    Intent intentDetailAds = new Intent(getActivity(), DetailAds.class);
                    Bundle b = new Bundle();
                    b.putInt("checkNatureAds", 1);
                    intentDetailAds.putExtras(b);
                    startActivity(intentDetailAds);
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
            }
            @Override
            public void onPagerClick(View view, int position) {
                // The pager position indexes lastyAdsList directly, the same list given to the
                // adapter.
                MyApps.detailAds =lastyAdsList.get(position);
                Intent intentDetailAds = new Intent(getActivity(), DetailAds.class);
                Bundle b = new Bundle();
                b.putInt("checkNatureAds", 1);
                intentDetailAds.putExtras(b);
                startActivity(intentDetailAds);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        });

        // Runs on every path, including after parse failures, so the spinner never stays up once a
        // response is handled.
        loading.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the shared "global" menu items to the action bar.
        inflater.inflate(R.menu.global, menu);
    }

}
