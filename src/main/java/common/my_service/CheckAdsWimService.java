/*
 * Runs a service that keeps a fused-location client connected and reacts to each location update.
 * The listener stores the coordinates in the service fields and starts task_recup_json, which
 * posts them with the user's stored distance and check settings to the configured URL. The reply
 * returns on the main thread to exploit_json, which reads the error code and raises notifications
 * for proximity or similar ads. The client is built in onCreate and connects at once, updates
 * start only after onConnected, and onDestroy disconnects it.
 */
package common.my_service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorretor.wim.R;

import common.dal.Ads;
import common.dal.User;
import common.tools.JsonFunction;
import common.tools.MyLog;
import common.tools.Notif;
import common.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAdsWimService extends Service
{
    /**
     * Written by the location listener and read by the background task, so each request sends the
     * most recent fix.
     */
    private double latitude, longitude;
    private final IBinder mBinder = new MyBinder();
    private FusedLocationService fls;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Constructing the helper also starts the connection, so location updates can follow
        // without any call from a client.
        fls=new FusedLocationService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting the client also ends its location updates.
        fls.googleApiClient.disconnect();
    }

    private class FusedLocationService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
    {
        /**
         * 1000 * 60 * 4 = 240000 ms, a requested update about every four minutes. The fastest
         * interval of 30000 ms lets updates arrive sooner if other apps request location.
         */
        private final static long INTERVAL = 1000 * 60 * 4;
        private final static long FASTEST_INTERVAL = 1000 * 30;
        private GoogleApiClient googleApiClient;
        private Location location;

        private LocationRequest locationRequest;
        private FusedLocationProviderApi fusedLocationProviderApi;

        public FusedLocationService() {
            this.locationRequest = LocationRequest.create();
            this.fusedLocationProviderApi = LocationServices.FusedLocationApi;
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            this.locationRequest.setInterval(INTERVAL);
            this.locationRequest.setFastestInterval(FASTEST_INTERVAL);
            this.googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // Connecting is asynchronous: requestLocationUpdates must wait for onConnected,
            // because the client is not usable before then.
            if(this.googleApiClient != null)
                googleApiClient.connect();
        }

        @Override
        public void onConnected(Bundle bundle)
        {
            MyLog.Write("SERVICE CONNECTION", "Service connected");
            // The listener is anonymous and kept only by the location API, and it stays registered
            // until the client disconnects.
            fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location)
                {
                    MyLog.Write("SERVICE CONNECTION", "Service location changed");

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    // An AsyncTask can run only once, so a new task is created for every location
                    // change.
                    task_recup_json task = new task_recup_json();
                    task.execute();
                }
            });
        }

        @Override
        public void onConnectionSuspended(int i) {}

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {}
        public Location getLocation() {return location;}
    }

    public class MyBinder extends Binder {
        public CheckAdsWimService getService() {return CheckAdsWimService.this;}
    }

    /**
     * Sends one request per instance: the work runs off the main thread, and onPostExecute passes
     * a non-null reply to exploit_json.
     */
    private class task_recup_json extends AsyncTask<Void, Void, JSONObject>
    {
        private String msgError;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            JSONObject ret = null;
            // Sent as the "cas" field of the posted data, always "1" here.
            String cas = "1";
            JSONObject postparams = new JSONObject();
            try
            {
                try
                {
                    Date today = Calendar.getInstance().getTime();
                    String reportDate = "yyyy-MM-dd HH:mm";
                    SimpleDateFormat df2 = new SimpleDateFormat(reportDate, Locale.FRANCE);
                    String date = df2.format(today);

                    // These settings are read from stored files whose names are Base64-encoded. A
                    // missing file or a non-numeric value throws into the outer catch, which
                    // stores the message and returns null, so no notification follows.
                    int spinnerdistance=Integer.parseInt(Tools.ReadFileAsString(CheckAdsWimService.this.getApplicationContext(), Tools.Base64Encode("pSpinnerDistance")));
                    int checkcom=Integer.parseInt(Tools.ReadFileAsString(CheckAdsWimService.this.getApplicationContext(), Tools.Base64Encode("pCheckCom")));
                    int checkperso=Integer.parseInt(Tools.ReadFileAsString(CheckAdsWimService.this.getApplicationContext(), Tools.Base64Encode("pCheckPerso")));

                    postparams.put("cas", cas);
                    postparams.put("phoneId", Tools.ReadFileAsString(CheckAdsWimService.this.getApplicationContext(), Tools.Base64Encode("phoneId")));
                    postparams.put("distance",spinnerdistance);
                    postparams.put("nCom",checkcom);
                    postparams.put("nPerso",checkperso);
                    postparams.put("latitude", latitude);
                    postparams.put("longitude", longitude);

                    // LinkedHashMap keeps insertion order, so "action" is logged and posted before
                    // "data".
                    Map<String, String> nameValuePairs = new LinkedHashMap<>();
                    nameValuePairs.put("action", "Service");
                    nameValuePairs.put("data", postparams.toString());

                    for (Map.Entry<String, String> entry : nameValuePairs.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        MyLog.Write("Common POST : " + key, value);
                    }

                    // The reply text must be a JSON object; a parse failure throws JSONException,
                    // which the inner catch swallows, leaving ret null with no error message
                    // recorded.
                    ret = new JSONObject(JsonFunction.GetJsonStringFromUrlWithPost(getString(R.string.url), nameValuePairs));
                }
                catch (JSONException e) {}
            }
            catch (Exception e)
            {
                e.printStackTrace();
                msgError = e.getMessage();
                ret = null;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(JSONObject json)
        {
            super.onPostExecute(json);
            // A null result from any failure is dropped silently here.
            if (json != null)
            {
                exploit_json(json);
            }
        }
    }

    /**
     * Expects the reply to carry an "Error" array whose first element holds "numError" as a
     * numeric string. If it is missing or not numeric, the outer catch prints the exception and
     * nothing is shown.
     */
    public void exploit_json(JSONObject json)
    {
        MyLog.Write("ResultService",json.toString());
        User user = new User();
        int numerror=0;
        try
        {
            numerror=Integer.parseInt(json.getJSONArray("Error").getJSONObject(0).getString("numError"));
            switch (numerror)
            {
                case 0:
                    JSONArray jaProximity;
                    try
                    {
                        jaProximity = json.getJSONArray("ProximityAdsList");
                        MyLog.Write("Proximity COUNT", "" + jaProximity.length());
                        // Two or more nearby ads raise one common notification. Exactly one is
                        // saved to the "detailAds" file and shown as a personal notification. An
                        // empty list makes getJSONObject(0) throw, which is caught and shows
                        // nothing.
                        if(jaProximity.length()>1)
                        {
                            Notif.NotifCommon(getApplicationContext());
                        }
                        else
                        {
                            JSONObject c = jaProximity.getJSONObject(0);

                            String testAds=c.toString();
                            // Saved before the notification is built, so the stored detail is the
                            // raw JSON of that single ad.
                            Tools.WriteStringAsFile(getApplicationContext(), testAds, Tools.Base64Encode("detailAds"));


                            Ads ads=new Ads();
                            ads.FromJson(c);

                            Notif.NotifPersonnal(getApplicationContext(), ads);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject joSimilary;
                    try
                    {
                        // Any "SimilaryAdsList" object, even an empty one, triggers the
                        // similar-ads notification; if the key is absent the exception is printed
                        // and skipped. This runs whatever happened with the proximity list.
                        joSimilary = json.getJSONObject("SimilaryAdsList");
                        MyLog.Write("Proximity COUNT", "" + joSimilary.length());
                        Notif.NotifSimilary(getApplicationContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MyLog.Write("SERVICE", "tout est ok");
                    break;
                // Codes other than 0 and -1 match no case and do nothing.
                case -1: MyLog.Write("SERVICE", "une erreure est survenue"); break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
