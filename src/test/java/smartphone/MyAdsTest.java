/*
 * Checks the "my ads" part of the app. A user reaches it by mail: the Code screen sends a
 * six-digit code to the address typed in, then that code has to be typed back in. openMyAds runs
 * that exchange against the Backend that Env.start() returns, reading the code from the mail it
 * records, and myList and openMine build on it. The tests then cover a wrong code, leaving the
 * screen while the code is being sent, the similar-ads count, and editing and deleting an ad. The
 * shared MAIL constant is the owner's address: only ads posted with it count as mine.
 */
package smartphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import application.MyApps;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.PlacesGeocoder;
import com.dorretor.wim.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(AppRunner.class)
public class MyAdsTest {
    public static final String MAIL = "lea@example.com";

    /** My ads of the drawer, through the Code screen: asks for a code, reads it from the mail, sends it. */
    public static MainActivity openMyAds(Backend backend, String typedCode) throws Exception {
        MainActivity main = Env.launch();
        // Drawer entry 3 shows the Code screen, which the assertion below confirms.
        main.SelectItem(3);
        Env.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Code);
        EditText mail = (EditText) main.findViewById(R.id.id_edit_email);
        mail.setText(MAIL);
        // The e-mail field is given focus before sending, as a user typing in it would leave it.
        shadowOf(main).setCurrentFocus(mail);
        main.findViewById(R.id.id_btn_send).performClick();
        Env.waitFor(() -> backend.mails().size() == 1);
        // The code is the first run of six digits in the recorded mail; the mail must be addressed
        // to MAIL.
        Matcher code = Pattern.compile("(\\d{6})").matcher(backend.mails().get(0));
        assertTrue(backend.mails().get(0).startsWith("To: " + MAIL));
        assertTrue(code.find());
        ((EditText) main.findViewById(R.id.id_edit_code)).setText(typedCode == null ? code.group(1) : typedCode);
        main.findViewById(R.id.id_btn_ok).performClick();
        return main;
    }

    public static RecyclerView myList(MainActivity main, int rows) throws Exception {
        // The code check ends with AdsMyList replacing Code in the container, so the test waits
        // for that before looking up the list.
        Env.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AdsMyList);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.cardList);
        Env.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        Env.layout(list);
        return list;
    }

    static DetailMyAds openMine(Backend backend) throws Exception {
        MainActivity main = openMyAds(backend, null);
        // Exactly one ad must belong to MAIL; tapping it opens DetailMyAds.
        myList(main, 1).getChildAt(0).performClick();
        return Robolectric.buildActivity(DetailMyAds.class, Env.next(main, DetailMyAds.class)).setup().get();
    }

    @Test
    public void leavingTheCodeScreenWhileTheCodeIsSentIsHarmless() throws Exception {
        Backend backend = Env.start();
        MainActivity main = Env.launch();
        main.SelectItem(3);
        Env.idle();
        EditText mail = (EditText) main.findViewById(R.id.id_edit_email);
        mail.setText(MAIL);
        shadowOf(main).setCurrentFocus(mail);
        // The request is held back until the user has gone to another screen.
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work goes into held instead of running, so the send stays pending while the
        // user switches screens.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        main.findViewById(R.id.id_btn_send).performClick();
        // The dialog shown during sending is kept, to check later that it closes.
        Dialog sending = ShadowDialog.getLatestDialog();
        main.SelectItem(2);
        Env.idle();
        // The held request runs on its own thread after the Code screen is gone.
        new Thread(held.get(0)).start();
        // The mail is still sent and the sending dialog closes, with no crash from the departed
        // screen.
        Env.waitFor(() -> backend.mails().size() == 1 && !sending.isShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AdsLostList);
        // No other dialog appeared after the screen changed.
        assertSame(sending, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aWrongCodeShowsTheServerMessage() throws Exception {
        Backend backend = Env.start();
        // The server rejects "000000x" and its message appears as a toast, while the Code screen
        // stays.
        MainActivity main = openMyAds(backend, "000000x");
        Env.waitFor(() -> "Code incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Code);
    }

    @Test
    public void theRightCodeListsMyAdsWithTheirSimilarCount() throws Exception {
        Backend backend = Env.start();
        // Only this ad carries MAIL, so the list has one row.
        Env.postAd(2, "Chat gris", 6, Env.LAT, Env.LNG, "Léa", MAIL, "device-1");
        Env.postAd(4, "Chat trouvé", 6, Env.LAT + 0.01, Env.LNG, "Marc", "marc@example.com", "p2");
        Env.postAd(4, "Chien trouvé", 6, Env.LAT + 0.02, Env.LNG, "Paul", "paul@example.com", "p3");
        Env.postAd(2, "Clés", 1, Env.LAT, Env.LNG, "Zoé", "zoe@example.com", "p4");
        RecyclerView list = myList(openMyAds(backend, null), 1);
        assertEquals("Chat gris", ((TextView) list.getChildAt(0).findViewById(R.id.id_txt_title)).getText().toString());
        // The count 2 matches the two ads posted with 4 as first argument and 6 as category, and
        // the ad posted with category 1 isn't counted.
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.id_txt_count)).getText().toString());
    }

    @Test
    public void myAdShowsItsSimilarAdsWhichOpen() throws Exception {
        Backend backend = Env.start();
        Env.postAd(2, "Chat gris", 6, Env.LAT, Env.LNG, "Léa", MAIL, "device-1");
        Env.postAd(4, "Chat trouvé", 6, Env.LAT + 0.01, Env.LNG, "Marc", "marc@example.com", "p2");
        DetailMyAds detail = openMine(backend);
        assertEquals("Chat gris", ((TextView) detail.findViewById(R.id.id_txt_title)).getText().toString());
        ViewGroup similar = (ViewGroup) detail.findViewById(R.id.id_lin_item);
        // The similar-ads section holds one row, the ad posted with 4 and category 6.
        assertEquals(1, similar.getChildCount());
        assertEquals("Chat trouvé", ((TextView) similar.getChildAt(0).findViewById(R.id.id_txt_title)).getText().toString());
        similar.getChildAt(0).performClick();
        Env.next(detail, DetailAds.class);
        // Opening a similar ad stores it in MyApps.detailAds.
        assertEquals("Chat trouvé", MyApps.detailAds.getTitle());
    }

    @Test
    public void modifyChangesTitlePlaceAndPhoto() throws Exception {
        Backend backend = Env.start();
        Env.postAd(2, "Chat gris", 6, Env.LAT, Env.LNG, "Léa", MAIL, "device-1");
        DetailMyAds detail = openMine(backend);
        // The modify menu item opens ModifyAds with the ad's title and pseudonym filled in.
        shadowOf(detail).clickMenuItem(R.id.menu_modify);
        ModifyAds modify = Robolectric.buildActivity(ModifyAds.class, Env.next(detail, ModifyAds.class)).setup().get();
        EditText title = (EditText) modify.findViewById(R.id.id_edit_title);
        assertEquals("Chat gris", title.getText().toString());
        assertEquals("Léa", ((EditText) modify.findViewById(R.id.id_edit_pseudo)).getText().toString());
        title.setText("Chat gris tigré");

        modify.findViewById(R.id.id_edit_position).performClick();
        // The position field starts MapsPosition for a result; the same request intent is needed
        // to deliver that result back.
        Intent request = Env.next(modify, MapsPosition.class);
        MapsPosition maps = Robolectric.buildActivity(MapsPosition.class, request).setup().get();
        Env.idle();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
                .performClick(new LatLng(PlacesGeocoder.LYON_LAT, PlacesGeocoder.LYON_LNG));
        maps.findViewById(R.id.id_txt_valider).performClick();
        // The picker's result code and intent are passed to ModifyAds as the system would on
        // return.
        shadowOf(modify).receiveResult(request, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());

        // A photo is taken for the second photo slot.
        WriteAdsTest.takePhoto(modify, R.id.id_rel_photo2);
        Env.postForm(modify, R.string.successModifyPost);

        MainActivity main = Env.launch();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.cardList);
        // After the edit the list holds 2 items, the header plus the ad, and MyApps.globalList
        // holds the reloaded ad.
        Env.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Chat gris tigré", MyApps.globalList.get(0).getTitle());
        assertEquals(PlacesGeocoder.LYON_LAT, MyApps.globalList.get(0).getLatitude(), 1e-9);
        assertFalse(MyApps.globalList.get(0).getGallery().getImage().isEmpty());
        // The new second picture is stored as a .jpg, and the first picture is kept.
        assertTrue(MyApps.globalList.get(0).getGallery().getImage2().endsWith(".jpg"));
    }

    @Test
    public void deleteAsksThenRemovesTheAd() throws Exception {
        Backend backend = Env.start();
        Env.postAd(2, "Chat gris", 6, Env.LAT, Env.LNG, "Léa", MAIL, "device-1");
        DetailMyAds detail = openMine(backend);
        shadowOf(detail).clickMenuItem(R.id.menu_delete);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.deleteContent), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The positive answer to the deleteContent prompt sends the delete request; the detail
        // screen then finishes.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Env.waitFor(detail::isFinishing);
        // After deletion the server's lost-ads reply carries "numError":"1".
        assertTrue(Env.lostAds().contains("\"numError\":\"1\""));
    }
}
