/*
 * Runs the tablet main screen: a single-container activity that shows one section fragment at a
 * time in container_full, chosen from the options menu. onCreate inflates the layout, hides the
 * toolbar, publishes the fragment manager in a static field and advances a rate-the-app countdown
 * stored under the preference key "vote". Each onResume starts a GPS tracker when location is
 * enabled. The first fix stores the coordinates in MyApps and runs init once: init seeds default
 * setting files, starts CheckAdsWimService if it is not running, and shows the first section. The
 * back key asks before quitting, and both quitting and destruction stop the service.
 */
package tablet;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import application.MyApps;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.dorretor.wim.R;

import common.my_service.CheckAdsWimService;
import common.tools.MyGpsTracker;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.List;

public class MainActivity_t extends AppCompatActivity {

    private final static String TAG = MainActivity_t.class.getSimpleName();

    private RelativeLayout rel_loading;
    private LinearLayoutManager mLayoutManager;
    private Toolbar toolbar;
    private CharSequence mTitle;
    private ProgressBarCircularIndeterminate loading;
    private MyGpsTracker gps;

    /**
     * Static and reassigned in every onCreate, so it always refers to the manager of the most
     * recently created instance.
     */
    public static FragmentManager fragmentManager;

    /**
     * Stays false until init runs. Because onResume builds a new tracker each time and every fix
     * calls the callback, this guard keeps init to one run per activity instance.
     */
    private boolean flag = false;
    private FrameLayout rel_container_full;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tablet);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        loading = (ProgressBarCircularIndeterminate) findViewById(R.id.id_progress_loading);

        rel_loading = (RelativeLayout) findViewById(R.id.id_rel_loading);

        rel_container_full = (FrameLayout) findViewById(R.id.container_full);

        // The toolbar stays hidden until init makes it visible, that is, until the first location
        // fix arrives.
        toolbar.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        fragmentManager = getSupportFragmentManager();

        // Countdown before asking the user to rate the app (-5: first launch, -1: never ask again)
        int intvote = MyApps.preferences.getInt("vote", -5);

        // Trace of the countdown: first launch stores 3, then each onCreate lowers it 3, 2, 1, 0.
        // At 0 the dialog appears; Later resets it to 3, while Yes and Never store -1, which is
        // never changed again. Dismissing the dialog without a button leaves 0, so it appears
        // again on the next onCreate. onCreate also runs on recreation, such as a rotation.
        switch (intvote) {
            case 0:
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setMessage(getString(R.string.voteFor));
                adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // This opens the store listing for the app's package through the market
                        // scheme, then stores -1 so the prompt does not return.
                        intent.setData(Uri.parse("market://details?id=com.dorretor.wim"));
                        startActivity(intent);
                        // The store screen fades in, and the current screen holds in place under
                        // it.
                        overridePendingTransition(R.anim.fade, R.anim.hold);

                        MyApps.prefsEditor.putInt("vote", -1);
                        MyApps.prefsEditor.commit();
                    }

                });
                adb.setNeutralButton(getString(R.string.after), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later restarts the countdown at 3, so the prompt returns after three
                        // more onCreate calls.
                        MyApps.prefsEditor.putInt("vote", 3);
                        MyApps.prefsEditor.commit();
                    }

                });
                adb.setNegativeButton(getString(R.string.never), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApps.prefsEditor.putInt("vote", -1);
                        MyApps.prefsEditor.commit();
                    }

                });
                adb.show();
                break;
            case -5:
                MyApps.prefsEditor.putInt("vote", 3);
                MyApps.prefsEditor.commit();
                break;
            case -1:
                break;
            default:
                // Any other value, including a positive countdown, drops by one per onCreate.
                intvote = intvote - 1;
                MyApps.prefsEditor.putInt("vote", intvote);
                MyApps.prefsEditor.commit();
                break;

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When location is off, only the settings alert is shown. Neither init nor a fragment runs
        // until a later resume finds location enabled.
        if (Tools.IsLocalisationEnable(getApplicationContext())) {
            gps = new MyGpsTracker(this, new MyGpsTracker.I_OnConnected() {

                @Override
                public void iOnConnected(Location location) {

                    // The coordinates are written on every fix, not just the first, so fragments
                    // reading MyApps see the latest position.
                    MyApps.latitude = location.getLatitude();
                    MyApps.longitude = location.getLongitude();

                    if (!flag) init();
                }
            });


        } else {
            Tools.ShowSettingsAlert(this);
        }

    }

    public void init() {

        // The flag is set before any other work, so the guard in the location callback holds even
        // if init fails partway.
        flag = true;

        toolbar.setVisibility(View.VISIBLE);

        try {
            // Each setting lives in a file whose name is the Base64 form of its key. When the read
            // text does not parse as an int, the default is written. Integer.parseInt also throws
            // NumberFormatException on null, so a null read falls into the same branch.
            int distance = Integer.parseInt(Tools.ReadFileAsString(getApplicationContext(), Tools.Base64Encode("pSpinnerDistance")));

        } catch (NumberFormatException nfe) {
            MyLog.Write("PrefFile", "pSpinnerDistance doesn't exist");
            // Default distance setting "4"; the two check settings below default to "1".
            Tools.WriteStringAsFile(getApplicationContext(), "4", Tools.Base64Encode("pSpinnerDistance"));
        }


        try {
            int com = Integer.parseInt(Tools.ReadFileAsString(getApplicationContext(), Tools.Base64Encode("pCheckCom")));

        } catch (NumberFormatException nfe) {
            MyLog.Write("PrefFile", "pCheckCom doesn't exist");
            Tools.WriteStringAsFile(getApplicationContext(), "1", Tools.Base64Encode("pCheckCom"));
        }

        try {
            int perso = Integer.parseInt(Tools.ReadFileAsString(getApplicationContext(), Tools.Base64Encode("pCheckPerso")));

        } catch (NumberFormatException nfe) {
            MyLog.Write("PrefFile", "pCheckPerso doesn't exist");
            Tools.WriteStringAsFile(getApplicationContext(), "1", Tools.Base64Encode("pCheckPerso"));

        }

        // The match is on the fully qualified class name, so this string must equal
        // CheckAdsWimService's package and class name.
        if (isServiceRunning(getApplicationContext(), "common.my_service.CheckAdsWimService")) {
            MyLog.Write("SERVICE CONNECTION", "Service is already running");
        } else {
            StartService();
        }

        Intent intent2 = getIntent();
        Bundle extras2 = intent2.getExtras();
        // A launch intent carrying the NotifSimilarity extra opens section 3. Any other launch,
        // with or without extras, opens section 2, the lost-ads list.
        if (extras2 != null) {
            if (extras2.containsKey("NotifSimilarity")) {
                SelectItem(3);
            } else {
                SelectItem(2);
            }
        } else {
            SelectItem(2);
        }

        String[] depart = {getString(R.string.menu_2), getString(R.string.menu_3), getString(R.string.menu_4), getString(R.string.menu_5), getString(R.string.menu_6),
                getString(R.string.menu_7), getString(R.string.menu_8)
        };

        int[] image = {R.drawable.ic_find, R.drawable.ic_lost, R.drawable.ic_myads,
                R.drawable.ic_services, R.drawable.ic_param,
                R.drawable.ic_help, R.drawable.ic_apropos};

        mLayoutManager = new LinearLayoutManager(this);

    }

    /**
     * Numbers 2 and 3 get the proximity titles, and 4 to 8 the menu titles. Any other number keeps
     * the previous mTitle, which is still written to the toolbar.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 2:
                mTitle = getString(R.string.findObjectProximity);
                break;
            case 3:
                mTitle = getString(R.string.lostObjectProximity);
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
        }
        restoreActionBar();
    }

    public void restoreActionBar() {
        toolbar.setTitle(mTitle);
    }

    /**
     * The section numbers match onOptionsItemSelected: 1 find list, 2 lost list, 3 code or my ads,
     * 4 bureau list, 5 settings, 7 about. Number 6 and any other value change nothing.
     */
    public void SelectItem(int position) {

        switch (position) {
            case 1:
                Fragment mContent1 = new AdsFindList_t();
                switchContent(mContent1);
                break;
            case 2:
                Fragment mContent2 = new AdsLostList_t();
                switchContent(mContent2);
                break;
            case 3:
                // A checkCode of 0 shows Code_t in place of the user's ads. onDestroy resets it to
                // 0, so a new activity instance starts from Code_t again for this section.
                if (MyApps.checkCode == 0) {
                    Fragment mContent3 = new Code_t();
                    switchContent(mContent3);
                } else {
                    Fragment mContent3 = new AdsMyList_t();
                    switchContent(mContent3);
                }
                break;
            case 4:
                Fragment mContent4 = new BureauList_t();
                switchContent(mContent4);
                break;
            case 5: //Parametre
                Fragment mContent5 = new Param_t();
                switchContent(mContent5);
                break;
            case 7:
                Fragment mContent7 = new About_t();
                switchContent(mContent7);
                break;
        }
    }

    /**
     * Toggles the full-screen loading overlay; true shows it and false removes it from layout.
     */
    public void switchLoading(boolean check) {
        if (check) {
            rel_loading.setVisibility(View.VISIBLE);
        } else {
            rel_loading.setVisibility(View.GONE);
        }
    }

    public void switchTitle(String msg) {
        toolbar.setTitle(msg);
    }

    /**
     * replace() with commit() runs asynchronously and adds no back-stack entry, so the back key
     * never returns to an earlier section.
     */
    public void switchContent(Fragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container_full, fragment).commit();

    }

    /**
     * Lists up to Integer.MAX_VALUE running services and returns true on the first class-name
     * match. On newer Android releases getRunningServices reports only the caller's own services,
     * which still covers this app's service.
     */
    public static boolean isServiceRunning(Context ctx, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This uses an explicit intent for CheckAdsWimService; StopService builds the same intent to
     * stop it.
     */
    private void StartService() {
        Intent i = new Intent();
        i.setClass(this, CheckAdsWimService.class);
        startService(i);
        MyLog.Write(getClass().getSimpleName(), "startService()");
    }

    public void StopService() {
        Intent i = new Intent();
        i.setClass(this, CheckAdsWimService.class);
        stopService(i);
        MyLog.Write(getClass().getSimpleName(), "stopService()");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            // Checking for a repeat count of 0 makes a held back key raise one dialog rather than
            // one per key repeat.
            if (event.getRepeatCount() == 0) {


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, R.style.myDialog));

                // set title
                alertDialogBuilder.setTitle(getString(R.string.quit));

                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.diyouwantreallytoquit))
                        .setCancelable(false)

                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                                // The service is stopped before finishing; onDestroy stops it
                                // again, which keeps the shutdown path the same when the activity
                                // is destroyed another way.
                                StopService();
                                finish();

                            }

                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                            }
                        });


                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }

            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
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
        // Resetting checkCode makes the next instance show Code_t for section 3.
        MyApps.checkCode = 0;
        if (gps != null) {
            gps.stopUsingGPS();
        }
        StopService();

        System.gc();

        // This frees the image loader's in-memory bitmaps, such as gallery and marker images
        // loaded while the activity was alive.
        MyApps.imageLoader.clearMemoryCache();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tablette, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Known menu ids count as handled; unknown ids defer to the superclass, whose answer is
        // returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_find:
                SelectItem(1);
                break;
            case R.id.menu_lost:
                SelectItem(2);
                break;
            case R.id.menu_myads:
                SelectItem(3);
                break;
            case R.id.menu_service:
                SelectItem(4);
                break;
            case R.id.menu_param:
                SelectItem(5);
                break;
            case R.id.menu_status:
                SelectItem(7);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


}
