/*
 * Checks MainActivity's shell: toolbar, drawer, default screen, switching screens from the drawer,
 * the rating prompt kept in the "vote" preference, location updates across pause and resume, and
 * the quit confirmation. Each test calls Env.start() and Env.launch() first, so the first location
 * fix has reached MainActivity before any check.
 */
package smartphone;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import application.MyApps;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class MainActivityTest {

    @Test
    public void firstFixShowsToolbarDrawerAndLostAds() throws Exception {
        Env.start();
        MainActivity main = Env.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        // imageView15 stays invisible after the first fix.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView15).getVisibility());
        // The drawer adapter holds 8 items: row 0 plus the seven screen rows the next test clicks.
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.RecyclerView)).getAdapter().getItemCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AdsLostList);
        // The lost-ads screen is the default, with the menu_3 title.
        assertEquals(main.getString(R.string.menu_3), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void drawerRowsSwitchScreensWithTheirTitles() throws Exception {
        Env.start();
        MainActivity main = Env.launch();
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.RecyclerView);
        // Both arrays are indexed by row - 1, so row 1 maps to AdsFindList and menu_2, and row 7
        // to About and menu_8.
        Class<?>[] screens = {AdsFindList.class, AdsLostList.class, Code.class, BureauList.class, Param.class, Help.class, About.class};
        int[] titles = {R.string.menu_2, R.string.menu_3, R.string.menu_4, R.string.menu_5, R.string.menu_6, R.string.menu_7, R.string.menu_8};
        for (int row = 1; row <= 7; row++) {
            // The drawer is laid out before each click so that getChildAt(row) returns a bound
            // view.
            Env.layout(drawer);
            drawer.getChildAt(row).performClick();
            Env.idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[row - 1], shown.getClass());
            View loading = shown.getView().findViewById(R.id.id_progress_loading);
            // Screens without a progress view pass at once; others must first hide their loading
            // indicator.
            Env.waitFor(() -> loading == null || loading.getVisibility() != View.VISIBLE);
            assertEquals(main.getString(titles[row - 1]), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        }
    }

    /** The prompt shows when the count of screens reaches 0; each answer sets what comes next. */
    @Test
    public void ratingPromptComesAfterItsCountAndItsAnswersHold() throws Exception {
        Env.start();
        MainActivity main = Env.launch();
        // After launch the counter holds 3. The default -5 keeps a missing key from passing this
        // check.
        assertEquals(3, MyApps.preferences.getInt("vote", -5));
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        // Neutral puts the counter back to 3; positive and negative both leave it at -1.
        int[] after = {3, -1, -1};
        for (int i = 0; i < 3; i++) {
            // Each pass sets the counter to 1, so the next screen switch brings it to 0.
            MyApps.prefsEditor.putInt("vote", 1).commit();
            main.SelectItem(5);
            // Switching to entry 5 lowers the counter from 1 to 0 without showing the prompt yet.
            assertEquals(0, MyApps.preferences.getInt("vote", -5));
            // The next switch, with the counter at 0, shows the voteFor prompt.
            main.SelectItem(7);
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.voteFor), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
            prompt.getButton(buttons[i]).performClick();
            Env.idle();
            assertEquals(after[i], MyApps.preferences.getInt("vote", -5));
        }
        // The earliest started activity comes from the positive answer in the second pass and
        // opens the store page.
        assertEquals("market://details?id=com.dorretor.wim", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPausedScreenStopsFollowingTheDeviceUntilItResumes() throws Exception {
        Env.start();
        MainActivity main = Env.launch();
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The count of registered location listeners is taken after launch, while the activity is
        // resumed.
        int following = shadowOf(manager).getLocationUpdateListeners().size();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (int i = 0; i < 2; i++) {
            instrumentation.callActivityOnPause(main);
            // Each pause removes exactly one listener, and each resume adds it back; two cycles
            // show that the listeners don't stack.
            assertEquals(following - 1, shadowOf(manager).getLocationUpdateListeners().size());
            instrumentation.callActivityOnResume(main);
        }
        assertEquals(following, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        Env.start();
        MainActivity main = Env.launch();
        // The first back press shows a confirmation dialog and doesn't finish the activity.
        Env.pressBack(main);
        assertFalse(main.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.diyouwantreallytoquit), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative answer closes the dialog and leaves the activity running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
        Env.pressBack(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer finishes the activity once posted work has run.
        Env.idle();
        assertTrue(main.isFinishing());
    }
}
