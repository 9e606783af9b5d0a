/*
 * Tests for the user's own ads on a tablet. myAds gets access through a six-digit code that the
 * backend mails to MAIL, then waits for AdsMyList_t to fill container_full. From the pane, the
 * tests open a similar ad in a dialog, modify the ad and delete it, checking the backend's
 * lost-ads listing after the change.
 */
package tablet;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import smartphone.WriteAdsTest;
import standin.Backend;

@RunWith(AppRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletMyAdsTest {
    /**
     * Own ads are posted with this address, and the access code is requested for it.
     */
    static final String MAIL = "lea@example.com";

    /** The options menu's "my ads": the code screen, then my ads with the first one in the pane. */
    static View myAds(Backend backend, MainActivity_t main) throws Exception {
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.menu_myads);
        View code = TabletListsTest.shown(main);
        ((EditText) code.findViewById(R.id.id_edit_email)).setText(MAIL);
        // The email field is given focus before the send button is clicked.
        org.robolectric.Shadows.shadowOf(main).setCurrentFocus(code.findViewById(R.id.id_edit_email));
        code.findViewById(R.id.id_btn_send).performClick();
        // Waits for exactly one mail, so the backend must hold no earlier mail; the first run of
        // six digits in that mail is taken as the code.
        Env.waitFor(() -> backend.mails().size() == 1);
        Matcher m = Pattern.compile("(\\d{6})").matcher(backend.mails().get(0));
        assertTrue(m.find());
        ((EditText) code.findViewById(R.id.id_edit_code)).setText(m.group(1));
        code.findViewById(R.id.id_btn_ok).performClick();
        // The code is accepted once container_full holds AdsMyList_t; its view is then fetched and
        // its adapter awaited.
        Env.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_full) instanceof AdsMyList_t);
        View pane = TabletListsTest.shown(main);
        Env.waitFor(() -> ((RecyclerView) pane.findViewById(R.id.cardList)).getAdapter() != null);
        return pane;
    }

    @Test
    public void myAdsShowTheFirstInThePaneWithSimilarAdsOpeningInADialog() throws Exception {
        Backend backend = Env.start();
        Env.postAd(2, "Chat gris", 6, Env.LAT, Env.LNG, "Léa", MAIL, "device-1");
        // Léa's own ad (first argument 2) and Marc's ad (first argument 4) share category 6 and
        // lie 0.01 degrees apart; Marc's is expected as the only similar item.
        Env.postAd(4, "Chat trouvé", 6, Env.LAT + 0.01, Env.LNG, "Marc", "marc@example.com", "p2");
        MainActivity_t main = Env.launchTablet();
        View pane = myAds(backend, main);
        assertEquals("Chat gris", Env.text(pane, R.id.id_txt_detail_title));
        ViewGroup similar = (ViewGroup) pane.findViewById(R.id.id_lin_item);
        Env.waitFor(() -> similar.getChildCount() == 1);
        similar.getChildAt(0).performClick();
        Env.idle();
        // The similar ad opens as a DetailAds_t tagged "Sample Fragment", with the
        // possibleResponse toolbar title.
        DetailAds_t dialog = (DetailAds_t) main.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        assertEquals("Chat trouvé", Env.text(dialog.getView(), R.id.id_txt_detail_title));
        assertEquals(main.getString(R.string.possibleResponse), ((android.support.v7.widget.Toolbar) dialog.getView().findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void modifyFromThePaneSavesTheNewTitle() throws Exception {
        Backend backend = Env.start();
        Env.postAd(2, "Chat gris", 6, Env.LAT, Env.LNG, "Léa", MAIL, "device-1");
        MainActivity_t main = Env.launchTablet();
        View pane = myAds(backend, main);
        pane.findViewById(R.id.id_btn_modify).performClick();
        ModifyAds_t modify = Robolectric.buildActivity(ModifyAds_t.class, Env.next(main, ModifyAds_t.class)).setup().get();
        EditText title = (EditText) modify.findViewById(R.id.id_edit_title);
        // The modify form is prefilled with the current title; Env.idle runs before the new text
        // is set.
        assertEquals("Chat gris", title.getText().toString());
        Env.idle();
        title.setText("Chat gris tigré");
        WriteAdsTest.takePhoto(modify, R.id.id_rel_photo2);
        Env.postForm(modify, R.string.successModifyPost);
        String listed = Env.lostAds();
        assertTrue(listed.contains("\"title\":\"Chat gris tigré\""));
        // The second picture's value is expected to end in ".jpg" right before the image3 key,
        // since the camera photo went to slot 2.
        assertTrue(listed.contains(".jpg\",\"image3\""));
    }

    @Test
    public void deleteFromThePaneRemovesTheAd() throws Exception {
        Backend backend = Env.start();
        Env.postAd(2, "Chat gris", 6, Env.LAT, Env.LNG, "Léa", MAIL, "device-1");
        MainActivity_t main = Env.launchTablet();
        View pane = myAds(backend, main);
        pane.findViewById(R.id.id_btn_delete).performClick();
        // The ad counts as removed once the lost-ads listing contains numError "1".
        Env.waitFor(() -> Env.lostAds().contains("\"numError\":\"1\""));
    }
}
