/*
 * Hosts the app's navigation drawer and swaps screens into R.id.container. Startup is deferred:
 * onCreate only binds views and hides the toolbar. In onResume, when location is enabled, a GPS
 * tracker is created, and its callback stores the coordinates in MyApps and calls init the first
 * time. init writes default preference files, starts CheckAdsWimService if it is not running,
 * chooses the first screen from the intent extras, and builds the drawer list. SelectItem maps
 * drawer positions and notification extras to fragments, and on each call it also counts down a
 * rating prompt kept in shared preferences.
 */
package smartphone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.MyApps;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.dorretor.wim.R;

import common.adapter.PanelAdapter;
import common.dal.Ads;
import common.my_service.CheckAdsWimService;
import common.tools.MyGpsTracker;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private DrawerLayout Drawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Assigned in onCreate; the navigation methods below each fetch their own local manager
     * instead of reading this field.
     */
    public static FragmentManager fragmentManager;
    private RelativeLayout background;
    private ImageView img_pos;
    private ProgressBarCircularIndeterminate loading;
    /**
     * Set by init and checked by the GPS callback in onResume, so init runs at most once for this
     * activity instance even when onResume creates new trackers.
     */
    private boolean flag = false;
    private Toolbar toolbar;
    /**
     * Chosen by onSectionAttached and pushed to the toolbar by restoreActionBar; it is null until
     * a section attaches.
     */
    private CharSequence mTitle;
    private PanelAdapter mAdapter;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // ProcessExtraData reads getIntent(), so the new intent must replace the stored one first,
        // otherwise the extras of the old launch intent would be processed again.
        setIntent(intent);
        ProcessExtraData("inNewIntent");
    }

    /**
     * Chooses the screen from the current intent's extras: NotifSimilarity opens position 3, and
     * NotifPersonnal loads a stored ad and opens position 22. If both keys are present, both
     * branches run and the second transaction is committed last. Extras with neither key select
     * nothing, and no extras at all open position 1.
     */
    private void ProcessExtraData(String msg) {
        Intent intent2 = getIntent();
        Bundle extras2 = intent2.getExtras();
        if (extras2 != null) {
            if (extras2.containsKey("NotifSimilarity")) {
                SelectItem(3);
            }
            if (extras2.containsKey("NotifPersonnal")) {
                // The file name is the Base64 form of the key, and its content is parsed as the
                // JSON of an Ads object that position 22 relies on through MyApps.detailAds.
                String testAds = Tools.ReadFileAsString(getApplicationContext(), Tools.Base64Encode("detailAds"));
                try {
                    JSONObject test = new JSONObject(testAds);
                    Ads ads = new Ads();
                    ads.FromJson(test);
                    MyApps.detailAds = ads;
                    SelectItem(22);
                } catch (JSONException e) {
                    // If the stored text is not valid JSON, the find list opens instead of the ad
                    // detail.
                    SelectItem(1);
                }
            }
        } else {
            SelectItem(1);
        }
    }

    /**
     * The toolbar stays hidden and the loading spinner visible until the first GPS fix leads to
     * init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        background = (RelativeLayout) findViewById(R.id.rel_backgroud);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_pos = (ImageView) findViewById(R.id.imageView15);
        loading = (ProgressBarCircularIndeterminate) findViewById(R.id.id_progress_loading);
        toolbar.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Called from the GPS callback once coordinates are known; it swaps the loading look for the
     * normal toolbar and grey background.
     */
    public void init() {
        flag = true;
        toolbar.setVisibility(View.VISIBLE);
        loading.setVisibility(View.INVISIBLE);
        img_pos.setVisibility(View.INVISIBLE);
        background.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        try {
            // The parse only checks the value: a missing or non-numeric value (null included)
            // throws NumberFormatException, and the default is written. Here the default is "4";
            // pCheckCom and pCheckPerso below default to "1".
            Integer.parseInt(Tools.ReadFileAsString(getApplicationContext(), Tools.Base64Encode("pSpinnerDistance")));
        } catch (NumberFormatException e) {
            MyLog.Write("PrefFile", "pSpinnerDistance doesn't exist");
            Tools.WriteStringAsFile(getApplicationContext(), "4", Tools.Base64Encode("pSpinnerDistance"));
        }
        try {
            Integer.parseInt(Tools.ReadFileAsString(getApplicationContext(), Tools.Base64Encode("pCheckCom")));
        } catch (NumberFormatException e) {
            MyLog.Write("PrefFile", "pCheckCom doesn't exist");
            Tools.WriteStringAsFile(getApplicationContext(), "1", Tools.Base64Encode("pCheckCom"));
        }
        try {
            Integer.parseInt(Tools.ReadFileAsString(getApplicationContext(), Tools.Base64Encode("pCheckPerso")));
        } catch (NumberFormatException e) {
            MyLog.Write("PrefFile", "pCheckPerso doesn't exist");
            Tools.WriteStringAsFile(getApplicationContext(), "1", Tools.Base64Encode("pCheckPerso"));
        }
        // The match is on the fully qualified class name string, so it must stay equal to
        // CheckAdsWimService's real package and name, or a second start would be attempted.
        if (isServiceRunning(getApplicationContext(), "common.my_service.CheckAdsWimService")) {
            MyLog.Write("SERVICE CONNECTION", "Service is already running");
        } else {
            StartService();
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A plain launch opens position 2 (lost list), which differs from ProcessExtraData's
        // fallback of position 1.
        if (extras != null) {
            ProcessExtraData("inNewIntent");
        } else {
            SelectItem(2);
        }

        // Creation of 'RecyclerView mRecyclerView'
        String TITLES[] = {getString(R.string.menu_2), getString(R.string.menu_3), getString(R.string.menu_4), getString(R.string.menu_5), getString(R.string.menu_6), getString(R.string.menu_7), getString(R.string.menu_8)};
        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new PanelAdapter(TITLES, new int[]{R.drawable.ic_find, R.drawable.ic_lost, R.drawable.ic_myads, R.drawable.ic_services, R.drawable.ic_param, R.drawable.ic_help, R.drawable.ic_apropos});
        mAdapter.SetOnItemClickListener(new PanelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SelectItem(position);
            }

            @Override
            public void onCnxClick(View view, int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's drawer icon to the DrawerLayout; the list is refreshed on every open
        // so the rows show current state.
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        Drawer.setDrawerListener(mDrawerToggle);
        // Aligns the drawer indicator with the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    /**
     * Before navigating, counts down the rating prompt. Trace: with no stored "vote" the default
     * -5 stores 3, then later calls store 2, 1 and 0, and the fifth call shows the dialog. Yes and
     * Never store -1, which the -1 case keeps forever; Later stores 3 and restarts the count.
     * Closing the dialog without a button leaves 0, so the next call prompts again.
     */
    public void SelectItem(int position) {
        int intvote = MyApps.preferences.getInt("vote", -5);
        switch (intvote) {
            case -5:
                MyApps.prefsEditor.putInt("vote", 3);
                MyApps.prefsEditor.commit();
                break;
            case -1:

                break;
            case 0:

                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setMessage(getString(R.string.voteFor));
                adb.setPositiveButton(getString(R.string.yes), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.dorretor.wim"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                        MyApps.prefsEditor.putInt("vote", -1);
                        MyApps.prefsEditor.commit();
                    }
                });
                adb.setNeutralButton(getString(R.string.after), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApps.prefsEditor.putInt("vote", 3);
                        MyApps.prefsEditor.commit();

                    }
                });
                adb.setNegativeButton(getString(R.string.never), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApps.prefsEditor.putInt("vote", -1);
                        MyApps.prefsEditor.commit();
                    }
                });
                adb.show();
                break;
            default:
                MyApps.prefsEditor.putInt("vote", intvote - 1);
                MyApps.prefsEditor.commit();
                break;
        }
        // Drawer is only assigned in init, so calls made earlier, for example from onNewIntent,
        // skip closing it.
        if (Drawer != null)
            Drawer.closeDrawer(mRecyclerView);
        Fragment mContent;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        switch (position) {
            case 1:
                mContent = new AdsFindList();
                fragmentManager.beginTransaction().replace(R.id.container, mContent).commit();
                break;
            case 2:
                mContent = new AdsLostList();
                fragmentManager.beginTransaction().replace(R.id.container, mContent).commit();
                break;
            case 3:
                // checkCode 0 shows the Code screen instead of the user's own ads; onDestroy
                // resets it to 0.
                if (MyApps.checkCode == 0) {
                    mContent = new Code();
                    fragmentManager.beginTransaction().replace(R.id.container, mContent).commit();
                } else {
                    mContent = new AdsMyList();
                    fragmentManager.beginTransaction().replace(R.id.container, mContent).commit();
                }
                break;
            case 4:
                mContent = new BureauList();
                fragmentManager.beginTransaction().replace(R.id.container, mContent).commit();
                break;
            case 5:

                mContent = new Param();
                fragmentManager.beginTransaction().replace(R.id.container, mContent).commit();
                break;
            case 6:

                mContent = new Help();
                fragmentManager.beginTransaction().replace(R.id.container, mContent).commit();
                break;
            case 7:
                mContent = new About();
                fragmentManager.beginTransaction().replace(R.id.container, mContent).commit();
                break;
            // Shows the lost list under a DetailAds activity started with checkNatureAds=1; it
            // depends on MyApps.detailAds having been set by ProcessExtraData.
            case 22:

                mContent = new AdsLostList();
                fragmentManager.beginTransaction().replace(R.id.container, mContent).commit();
                Intent intentDetailAds = new Intent(this, DetailAds.class);
                Bundle b = new Bundle();
                b.putInt("checkNatureAds", 1);
                intentDetailAds.putExtras(b);
                startActivity(intentDetailAds);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            default:
                break;

        }
    }

    /**
     * Replaces the container fragment; the transaction is not added to the back stack.
     */
    public void switchContent(Fragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Only replaces the container fragment; the toolbar title is not changed here.
     */
    public void switchTitle(Fragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Numbers 2 to 8 pick the matching menu string; any other number keeps the previous mTitle,
     * which is still reapplied.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 2:
                mTitle = getString(R.string.menu_2);
                break;
            case 3:
                mTitle = getString(R.string.menu_3);
                break;
            case 4:
                mTitle = getString(R.string.menu_4);
                break;
            case 5:
                mTitle = getString(R.string.menu_5);
                break;
            case 6:
                mTitle = getString(R.string.menu_6);
                break;
            case 7:
                mTitle = getString(R.string.menu_7);
                break;
            case 8:
                mTitle = getString(R.string.menu_8);
                break;

            default:
                break;
        }

        restoreActionBar();
    }

    public void restoreActionBar() {
        toolbar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here; the call only reapplies the title.
        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        // Opens the contact list with the same push-up transition used for ad details.
        if (id == R.id.action_invite) {
            startActivity(new Intent(this, ContactList.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The view is looked up on every call, so it must exist in the current layout, or setText is
     * called on null.
     */
    public void SwitchLocation(String address) {
        TextView txt_address = (TextView) findViewById(R.id.id_txt_address);
        txt_address.setText(address);
    }

    public void SwitchContent(Fragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * Compares each running service's class name with the given name; an empty list returns false.
     * On newer Android versions getRunningServices only reports the caller's own services.
     */
    public static boolean isServiceRunning(Context ctx, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses an explicit intent, so only CheckAdsWimService is started.
     */
    private void StartService() {
        Intent i = new Intent();
        i.setClass(this, CheckAdsWimService.class);
        startService(i);
        MyLog.Write(this.getClass().getSimpleName(), "startService()");
    }

    /**
     * Stops the same service with a matching explicit intent.
     */
    public void StopService() {
        Intent i = new Intent();
        i.setClass(this, CheckAdsWimService.class);
        stopService(i);
        MyLog.Write(this.getClass().getSimpleName(), "stopService()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held Back key sends repeats with a count above 0, and those don't open more dialogs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            // Ask if the user want to really quit
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
            alertDialogBuilder.setTitle(getString(R.string.quit));
            alertDialogBuilder
                    .setMessage(getString(R.string.diyouwantreallytoquit))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, close current activity
                            dialog.cancel();
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close the dialog
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Replaced on each onResume when location is enabled, and stopped in onPause and onDestroy.
     */
    private MyGpsTracker gps;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With location off, only the settings alert is shown; init cannot run until location is
        // enabled and a fix arrives, so the toolbar stays hidden.
        if (Tools.IsLocalisationEnable(getApplicationContext())) {
            gps = new MyGpsTracker(this, new MyGpsTracker.I_OnConnected() {
                @Override
                public void iOnConnected(Location location) {
                    MyApps.latitude = location.getLatitude();
                    MyApps.longitude = location.getLongitude();
                    // Later fixes only update the shared coordinates, because flag is already set.
                    if (!flag)
                        init();
                }
            });
        } else {
            Tools.ShowSettingsAlert(MainActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume makes a new tracker, so this one stops here.
        if (gps != null)
            gps.stopUsingGPS();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting this static value makes the next launch show the Code screen again for
        // position 3.
        MyApps.checkCode = 0;
        if (gps != null)
            gps.stopUsingGPS();
        System.gc();
        // Frees the image loader's in-memory bitmaps held by the whole app.
        MyApps.imageLoader.clearMemoryCache();
    }
}
