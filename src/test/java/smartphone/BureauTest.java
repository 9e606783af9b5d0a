/*
 * Exercises the offices screens under Robolectric, from the drawer list through its spinners to
 * the detail, map and add-form screens. Each test calls Env.start() first, seeds offices with
 * Env.postBureau, launches MainActivity and reaches the list through the offices helper. That
 * helper waits for an exact row count before laying out the window, so later getChildAt calls find
 * bound rows. Screens started by a click are rebuilt from the intent Env.next returns, so each one
 * sees the extras the app really sent.
 */
package smartphone;

import static com.dorretor.wim.Env.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import application.MyApps;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class BureauTest {

    /** The offices row of the drawer, with its list once the server answered. */
    static RecyclerView offices(MainActivity main, int rows) throws Exception {
        // Drawer entry 4 opens the offices fragment; Env.idle() runs the posted fragment work so
        // that cardList exists before findViewById looks for it.
        main.SelectItem(4);
        Env.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.cardList);
        // The wait only ends when an adapter is set and holds exactly rows items, so a caller
        // passing the wrong count never gets past here.
        Env.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // Laying out the whole decor view makes the RecyclerView create its child views; without
        // it getChildAt returns null.
        Env.layout(main.getWindow().getDecorView());
        return list;
    }

    @Test
    public void officesNearbyFollowTheCategoryAndDistanceSpinners() throws Exception {
        Env.start();
        // The first two offices lie 0.01 and 0.02 degrees north of the device, about 1.1 and 2.2
        // km. Melun lies 0.35 degrees south, about 39 km, so the first list holds only two rows.
        Env.postBureau("Gare de Lyon", 2, Env.LAT + 0.01, Env.LNG, "gare@example.com");
        Env.postBureau("Mairie du 4e", 1, Env.LAT + 0.02, Env.LNG, "mairie@example.com");
        Env.postBureau("Gare de Melun", 2, Env.LAT - 0.35, Env.LNG, "melun@example.com");
        MainActivity main = Env.launch();
        RecyclerView list = offices(main, 2);
        assertEquals("Gare de Lyon", text(list.getChildAt(0), R.id.id_txt_title));
        // The row's address is "Place de " followed by the posted name.
        assertEquals("Place de Mairie du 4e", text(list.getChildAt(1), R.id.id_txt_address));
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout3).getVisibility());

        ((Spinner) main.findViewById(R.id.id_spinner_distance)).setSelection(4);
        Env.layout(main.getWindow().getDecorView());
        Env.waitFor(() -> list.getAdapter().getItemCount() == 3);
        ((Spinner) main.findViewById(R.id.id_spinner_category)).setSelection(2);
        Env.layout(main.getWindow().getDecorView());
        Env.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The adapter changed, so the list is laid out again before its rows are read.
        Env.layout(list);
        assertEquals("Gare de Melun", text(list.getChildAt(1), R.id.id_txt_title));

        ((Spinner) main.findViewById(R.id.id_spinner_category)).setSelection(3);
        Env.layout(main.getWindow().getDecorView());
        Env.waitFor(() -> main.findViewById(R.id.id_txt_vide).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.emptyDesk), text(main.getWindow().getDecorView(), R.id.id_txt_vide));
    }

    @Test
    public void anOfficeShowsItsDetailsAndSendsItsIntents() throws Exception {
        Env.start();
        Env.postBureau("Gare de Lyon", 2, Env.LAT + 0.01, Env.LNG, "gare@example.com");
        MainActivity main = Env.launch();
        offices(main, 1).getChildAt(0).performClick();
        // Env.next yields the intent MainActivity started for DetailBureau, and building the
        // activity with it passes on the tapped office.
        DetailBureau detail = Robolectric.buildActivity(DetailBureau.class, Env.next(main, DetailBureau.class)).setup().get();
        assertEquals("Place de Gare de Lyon", text(detail.getWindow().getDecorView(), R.id.id_txt_address));
        // No phone number was posted, so the phone row shows the none string.
        assertEquals(detail.getString(R.string.none), text(detail.getWindow().getDecorView(), R.id.id_txt_phone));
        assertEquals("gare@example.com", text(detail.getWindow().getDecorView(), R.id.id_txt_mail));
        detail.findViewById(R.id.id_rel_phone).performClick();
        // With no number, tapping the phone row starts no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.id_rel_mail).performClick();
        // The mail row starts a chooser, and the mailto intent sits inside it under EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:gare@example.com", mail.getDataString());
        detail.findViewById(R.id.id_rel_goto).performClick();
        // The directions URL puts latitude and longitude after daddr=, written as Java writes a
        // double, so the test builds the same string by concatenation.
        assertEquals("http://maps.google.com/maps?daddr=" + (Env.LAT + 0.01) + "," + Env.LNG, shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void theMapOfOfficesShowsEveryListedOffice() throws Exception {
        Env.start();
        Env.postBureau("Gare de Lyon", 2, Env.LAT + 0.01, Env.LNG, "gare@example.com");
        Env.postBureau("Mairie du 4e", 1, Env.LAT + 0.02, Env.LNG, "mairie@example.com");
        MainActivity main = Env.launch();
        offices(main, 2);
        // The zoom icon on the offices list opens MapsBureau.
        main.findViewById(R.id.id_img_zoom).performClick();
        MapsBureau maps = Robolectric.buildActivity(MapsBureau.class, Env.next(main, MapsBureau.class)).setup().get();
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Markers are added after the map is ready, so the test waits for both before reading
        // them.
        Env.waitFor(() -> map.getMarkers().size() == 2);
        assertEquals("Gare de Lyon", map.getMarkers().get(0).getTitle());
        // Tapping a marker's info window must start DetailBureau, which Env.next checks.
        map.performInfoWindowClick(map.getMarkers().get(1));
        Env.next(maps, DetailBureau.class);
    }

    @Test
    public void anOfficeAddedThroughTheFormIsListedNearItsPlace() throws Exception {
        Env.start();
        MainActivity main = Env.launch();
        // With no offices on the server, the screen answers with the "Aucun bureau trouvé" toast
        // rather than a list.
        main.SelectItem(4);
        Env.waitFor(() -> "Aucun bureau trouvé".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.fab).performClick();
        // A first form is built and dropped so that the second one runs the category setup again.
        Robolectric.buildActivity(WriteBureau.class).setup();
        Activity form = Robolectric.buildActivity(WriteBureau.class, Env.next(main, WriteBureau.class)).setup().get();
        // Opened a second time, the form still puts its "choose" entry first only once.
        assertNotEquals(0, MyApps.categoryBureau.get(1).getIdCategory());
        // Posting the empty form opens a dialog whose message lists every missing field.
        form.findViewById(R.id.id_btn_post).performClick();
        String errors = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
        assertTrue(errors.contains(form.getString(R.string.dialogChooseCategory)));
        assertTrue(errors.contains(form.getString(R.string.dialogChoosePosition)));
        assertTrue(errors.contains(form.getString(R.string.dialogChooseEmail)));

        ((Spinner) form.findViewById(R.id.id_spinner_category)).setSelection(3);
        WriteAdsTest.type(form, R.id.id_edit_title, "Commissariat");
        WriteAdsTest.type(form, R.id.id_edit_description, "Objets trouvés du quartier");
        WriteAdsTest.type(form, R.id.id_edit_pseudo, "Agent");
        WriteAdsTest.type(form, R.id.id_edit_email, "police@example.com");
        WriteAdsTest.type(form, R.id.id_edit_confirm_email, "police@example.com");
        // The place comes from the picker flow in WriteAdsTest, which sets the Rivoli address the
        // list shows below.
        WriteAdsTest.choosePlace(form);
        Env.postForm(form, R.string.successBureauPost);

        // A fresh MainActivity loads the list again, so the new office must come back from the
        // server.
        RecyclerView list = offices(Env.launch(), 1);
        assertEquals("Commissariat", text(list.getChildAt(0), R.id.id_txt_title));
        assertEquals("10 rue de Rivoli 75001 Paris", text(list.getChildAt(0), R.id.id_txt_address));
    }
}
