/*
 * Drives the main activity's tablet layout through its navigation menu under Robolectric, with
 * offices and settings prepared through Env. Each test calls Env.start(), launches the tablet
 * activity, opens a pane by menu item and reads the view TabletListsTest.shown returns. The office
 * tests check both the pane's list and its map, and one posts a new office through the
 * WriteBureau_t form and then asks the backend for it directly. The other tests check that a
 * setting survives a trip to another pane, and that leaving asks first and then stops
 * CheckAdsWimService.
 */
package tablet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;
import com.google.android.gms.maps.GoogleMap;

import common.my_service.CheckAdsWimService;
import common.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smartphone.WriteAdsTest;

/**
 * The sw600dp qualifier makes Robolectric pick the smallest-width 600dp resources, so the activity
 * inflates its tablet layouts.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletOfficesAndSettingsTest {

    @Test
    public void officesShowTheFirstInThePaneAndATappedOneThere() throws Exception {
        Env.start();
        // Gare de Lyon lies 0.01 degree of latitude north of Env.LAT, about 1.1 km, and Mairie du
        // 4e lies twice as far and has an empty e-mail.
        Env.postBureau("Gare de Lyon", 2, Env.LAT + 0.01, Env.LNG, "gare@example.com");
        Env.postBureau("Mairie du 4e", 1, Env.LAT + 0.02, Env.LNG, "");
        MainActivity_t main = Env.launchTablet();
        shadowOf(main).clickMenuItem(R.id.menu_service);
        View pane = TabletListsTest.shown(main);
        RecyclerView list = (RecyclerView) pane.findViewById(R.id.cardList);
        // The offices arrive asynchronously, so the test waits for the adapter to hold both before
        // it reads the pane.
        Env.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Gare de Lyon", Env.text(pane, R.id.id_txt_titleAddress));
        assertEquals("gare@example.com", Env.text(pane, R.id.id_txt_mail));
        // RecyclerView creates its child views only during layout; without this, getChildAt(1)
        // would have no row to tap.
        Env.layout(list);
        list.getChildAt(1).performClick();
        assertEquals("Place de Mairie du 4e", Env.text(pane, R.id.id_txt_detail_address));
        // The empty e-mail posted for this office must show as the nonee string.
        assertEquals(main.getString(R.string.nonee), Env.text(pane, R.id.id_txt_mail));
        pane.findViewById(R.id.id_rel_goto).performClick();
        // The route link must carry the tapped office's coordinates, LAT + 0.02 and LNG, which
        // proves the pane now follows the second row.
        assertEquals("http://maps.google.com/maps?daddr=" + (Env.LAT + 0.02) + "," + Env.LNG, shadowOf(main).getNextStartedActivity().getDataString());

        // Another category keeps only its own offices on the map.
        GoogleMap map = TabletListsTest.paneMap(main, R.id.mapwhere);
        Env.waitFor(() -> map.getMarkers().size() == 2);
        Spinner category = (Spinner) pane.findViewById(R.id.id_spinner_category);
        // A Spinner reports a new selection to its listener when it is laid out, so the pane is
        // laid out both before the change and after it.
        Env.layout(pane);
        category.setSelection(1);
        Env.layout(pane);
        // Position 1 must keep only the office posted with category 1, leaving one row and one
        // marker.
        Env.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Env.waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("Mairie du 4e", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void anOfficeAddedOnTheTabletIsListed() throws Exception {
        Env.start();
        MainActivity_t main = Env.launchTablet();
        shadowOf(main).clickMenuItem(R.id.menu_service);
        View pane = TabletListsTest.shown(main);
        // With no office posted, the backend answers with a refusal whose message the app shows as
        // a toast, so this toast means the empty load has finished.
        Env.waitFor(() -> "Aucun bureau trouvé".equals(ShadowToast.getTextOfLatestToast()));
        pane.findViewById(R.id.fab).performClick();
        // The tap only starts an intent; Env.next hands it over so that Robolectric can build and
        // set up the form activity it names.
        WriteBureau_t form = Robolectric.buildActivity(WriteBureau_t.class, Env.next(main, WriteBureau_t.class)).setup().get();
        EditText address = (EditText) form.findViewById(R.id.id_edit_address);
        Env.waitFor(() -> address.getText().toString().equals("10 rue de Rivoli 75001 Paris"));
        ((Spinner) form.findViewById(R.id.id_spinner_category)).setSelection(3);
        Env.idle();
        WriteAdsTest.type(form, R.id.id_edit_title, "Commissariat");
        WriteAdsTest.type(form, R.id.id_edit_description, "Objets trouvés du quartier");
        WriteAdsTest.type(form, R.id.id_edit_pseudo, "Agent");
        WriteAdsTest.type(form, R.id.id_edit_email, "police@example.com");
        WriteAdsTest.type(form, R.id.id_edit_confirm_email, "police@example.com");
        Env.postForm(form, R.string.successBureauPost);
        // Asks the backend directly: cas 1 lists offices, categorie -1 matches every category and
        // distance 1 selects the band whose idDistance is 1, so the new office must be among the
        // results.
        String listed = Env.post(Env.url(), "action", "Bureau", "data", "{\"cas\":\"1\",\"latitude\":" + Env.LAT + ",\"longitude\":" + Env.LNG + ",\"categorie\":-1,\"distance\":1}");
        assertTrue(listed.contains("\"title\":\"Commissariat\""));
    }

    @Test
    public void settingsAreKeptAndAboutShowsTheVersion() throws Exception {
        Env.start();
        MainActivity_t main = Env.launchTablet();
        shadowOf(main).clickMenuItem(R.id.menu_param);
        View param = TabletListsTest.shown(main);
        assertEquals(main.getString(R.string.menu_6), TabletListsTest.title(main));
        ((CheckBox) param.findViewById(R.id.id_check_perso)).performClick();
        // The setting is kept in a file named by the Base64 form of pCheckPerso; one click turns
        // the box from checked to unchecked, which is stored as 0.
        assertEquals("0", Tools.ReadFileAsString(main, Tools.Base64Encode("pCheckPerso")));
        shadowOf(main).clickMenuItem(R.id.menu_status);
        View about = TabletListsTest.shown(main);
        assertEquals("VERSION : 1.0", Env.text(about, R.id.id_txt_version));
        shadowOf(main).clickMenuItem(R.id.menu_param);
        // A freshly shown settings pane must read the stored 0 back, so the box stays unchecked.
        assertFalse(((CheckBox) TabletListsTest.shown(main).findViewById(R.id.id_check_perso)).isChecked());
    }

    @Test
    public void backAsksBeforeQuittingAndYesStopsTheService() throws Exception {
        Env.start();
        MainActivity_t main = Env.launchTablet();
        Env.pressBack(main);
        // Back only opens the confirmation dialog; the activity keeps running until the dialog is
        // answered.
        assertFalse(main.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Env.idle();
        assertTrue(main.isFinishing());
        assertEquals(CheckAdsWimService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }
}
