/*
 * Shows the user's own ads. On each resume it requests them by the stored email or, when offline,
 * reads the saved response, and ExploitJson builds the rows. Each ad gets its own list of similar
 * ads parsed from its "SimilaryAds" array. Sponsored slots are mixed in when MyApps.pub is set.
 * Clicking a row opens DetailMyAds, or a browser for a sponsored slot. The floating button from
 * the shared layout is hidden here.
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

import common.adapter.SimpleAdsListAdapter;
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

public class AdsMyList extends Fragment {
    private SimpleAdsListAdapter adapter;
    private View view;
    /**
     * lastyAdsList is reset to empty and stays empty here, but the adapter still takes it as its
     * second list.
     */
    private ArrayList<Ads> lastyAdsList,similaryAds;
    /**
     * proximityAdsList holds the rows shown. similaryAdsList is replaced with a new list for each
     * ad, so no two ads share one.
     */
    private ArrayList<Ads> proximityAdsList,similaryAdsList;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProgressBarCircularIndeterminate loading;
    private int countPub;
    private View fab;
    private Tracker mTracker ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        MyApps application = (MyApps) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("AdsMyList");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    public void onResume(){
        ((MainActivity) getActivity()).onSectionAttached(4);
        super.onResume();

        if(Tools.IsNetworkConnected(getActivity().getApplicationContext())){
            GetAdsList();
        }else{
            // offline: fall back to the cached response
            Toast.makeText(getActivity(), getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
            // The file name matches the last argument given to CommonTask. Invalid JSON is only
            // printed, and the list is left as it was.
            String jsonBdd = Tools.ReadFileAsString(getActivity().getApplicationContext(), "AdsMyList");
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
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The shared layout has a floating button, but this screen gives it no action and hides
        // it.
        fab.setVisibility(View.GONE);
        return view;
    }




    /**
     * Sends cas "4" with MyApps.email, the location and the language code, and no binValue. A
     * JSONException from put is swallowed, so nothing is sent.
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

            CommonTask mytest = new CommonTask(
                    new I_CommonTask(){

                        @Override
                        public void doPreExecute() {
                            MyLog.Write("RecycleList", "doPreExecute GetAdsList");
                            loading.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);

                        }

                        // Errors hide the spinner, make the list INVISIBLE and toast only while
                        // attached.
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
                            // No notify is needed here, because ExploitJson sets a new adapter.
                            ExploitJson(json);

                        }},getString(R.string.url),nameValuePairs,getActivity(),"AdsMyList");
            mytest.execute();

        } catch (JSONException e) {
        }
    }

    /**
     * Rebuilds the rows from the "MyAds" array and rebinds the list. Unlike AdsLostList, there is
     * no header row and nothing is published to MyApps.
     */
    private void ExploitJson(JSONObject json){
        MyLog.Write("ExploitJSON", json.toString());
        lastyAdsList = new ArrayList<>();
        proximityAdsList = new ArrayList<>();


        try {
            JSONArray jaAds = json.getJSONArray("MyAds");
            // Starting at 0 puts a slot after numberOfAds real rows. With numberOfAds 3: items 0
            // to 2 are added (count 3), item 3 becomes a slot (count 0, then 1), and item 3 is
            // read again and added.
            countPub = 0;
            for(int h=0;h<jaAds.length();h++) {
                JSONObject c = jaAds.getJSONObject(h);
                Ads ads = new Ads();
                ads.FromJson(c);
                if(MyApps.pub) {
                    if (countPub == Constants.numberOfAds) {
                        // insert an ad slot, then read the same item again on the next pass
                        ads.setViewtype(3);
                        proximityAdsList.add(ads);
                        countPub=0;
                        h--;
                    } else {
                        similaryAdsList = new ArrayList<>();
                        try {
                            // An ad with no "SimilaryAds" array is still added, just without a
                            // similar-ads list.
                            JSONArray jaSimilary = c.getJSONArray("SimilaryAds");
                            for(int k=0;k<jaSimilary.length();k++) {
                                JSONObject joSimilary = jaSimilary.getJSONObject(k);
                                Ads similaryAds = new Ads();
                                similaryAds.FromJson(joSimilary);
                                similaryAdsList.add(similaryAds);
                            }
                            ads.setSimilaryAdsList(similaryAdsList);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                        proximityAdsList.add(ads);
                    }
                    countPub++;
                }else{
                    similaryAdsList = new ArrayList<>();
                    try {
                        JSONArray jaSimilary = c.getJSONArray("SimilaryAds");
                        for(int k=0;k<jaSimilary.length();k++) {
                            JSONObject joSimilary = jaSimilary.getJSONObject(k);
                            Ads similaryAds = new Ads();
                            similaryAds.FromJson(joSimilary);
                            similaryAdsList.add(similaryAds);
                        }
                        ads.setSimilaryAdsList(similaryAdsList);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    proximityAdsList.add(ads);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            // A missing "MyAds" key leaves only this viewtype 2 row. A failure mid-array appends
            // it after the rows already added.
            Ads adsEmpty=new Ads();
            adsEmpty.setViewtype(2);
            proximityAdsList.add(adsEmpty);
        }



        // A new adapter on each call, wrapped for the scale-in animation.
        adapter = new SimpleAdsListAdapter(getActivity(),proximityAdsList,lastyAdsList);
        mRecyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));
        adapter.SetOnItemClickListener(new SimpleAdsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view , int position, Ads ads) {
                if(ads.getViewtype()==3) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getUrl())));
                    return;
                }
                MyApps.MydetailAds =ads;
                // checkNatureAds is 1 only when the ad's binValue is 5, otherwise 0. DetailMyAds
                // reads it from the extras.
                int checkNatureAds =0;
                if(MyApps.MydetailAds.getBinValue()==5)
                    checkNatureAds =1;
                Intent intentDetailAds = new Intent(getActivity(), DetailMyAds.class);
                Bundle b = new Bundle();
                b.putInt("checkNatureAds", checkNatureAds);
                intentDetailAds.putExtras(b);
                startActivity(intentDetailAds);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        });

        // Runs after every parse, so the spinner is cleared even when parsing fails.
        loading.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.global, menu);
    }
}
