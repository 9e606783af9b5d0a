/*
 * Tests for the tablet main screen, where the fragment in container_full shows the ad list
 * together with a detail pane. They cover selecting an ad, swapping between the nearby and latest
 * lists, the add and map buttons, the empty states, reporting an ad, writing to its author and the
 * sponsor block. The fragment's view is fetched again with shown after actions that may replace
 * it.
 */
package tablet;

import static com.dorretor.wim.Env.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(AppRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletListsTest {

    static View shown(MainActivity_t main) {
        // Idles first so that fragment transactions have run; the result is null-dereferenced if
        // container_full holds no fragment.
        Env.idle();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container_full);
        return f.getView();
    }

    /** The map that the shown pane keeps among its own fragments. */
    static GoogleMap paneMap(MainActivity_t main, int id) {
        Fragment pane = main.getSupportFragmentManager().findFragmentById(R.id.container_full);
        // The map is a child fragment of the pane, so it is found through the pane's child
        // fragment manager and not the activity's.
        return ((SupportMapFragment) pane.getChildFragmentManager().findFragmentById(id)).getMap();
    }

    static String title(MainActivity_t main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void lostListShowsTheFirstAdInItsPaneAndSwapsToTheLatest() throws Exception {
        Env.start();
        // "Parapluie" is posted first and lies 0.2 degrees away; "Clés" is posted last and lies
        // 0.01 away. So "Clés" comes first both by distance and as the latest post, and the checks
        // below tell the two lists apart by the toolbar title.
        Env.postAd(2, "Parapluie", 4, Env.LAT + 0.2, Env.LNG, "Anne", "anne@example.com", "p1");
        Env.postAd(2, "Clés", 1, Env.LAT + 0.01, Env.LNG, "Jean", "jean@example.com", "p2");
        MainActivity_t main = Env.launchTablet();
        View pane = shown(main);
        RecyclerView list = (RecyclerView) pane.findViewById(R.id.cardList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.lostObjectProximity), title(main));
        assertEquals("Clés", text(pane, R.id.id_txt_detail_title));
        assertEquals(main.getString(R.string.publishBy) + "Jean", text(pane, R.id.id_txt_detail_by));
        GoogleMap map = paneMap(main, R.id.map);
        // One marker is expected on the pane's map, for the ad shown in the pane.
        Env.waitFor(() -> map.getMarkers().size() == 1);

        Env.layout(list);
        // Child 1 in the nearby order is the farther ad, "Parapluie", which then replaces "Clés"
        // in the pane.
        list.getChildAt(1).findViewById(R.id.id_rel_item).performClick();
        assertEquals("Parapluie", text(pane, R.id.id_txt_detail_title));
        pane.findViewById(R.id.id_img_swap).performClick();
        assertEquals(main.getString(R.string.lastLostObject), title(main));
        Env.layout(list);
        assertEquals("Clés", text(list.getChildAt(0), R.id.id_txt_title));
        pane.findViewById(R.id.id_img_swap).performClick();
        assertEquals(main.getString(R.string.lostObjectProximity), title(main));

        pane.findViewById(R.id.id_img_add).performClick();
        // The add button is expected to start WriteLostAds_t.
        Env.next(main, WriteLostAds_t.class);
        pane.findViewById(R.id.id_img_maps).performClick();
        Maps_t maps = Robolectric.buildActivity(Maps_t.class, Env.next(main, Maps_t.class)).setup().get();
        GoogleMap all = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The full map opened from the pane is awaited until it shows 4 markers.
        Env.waitFor(() -> all.getMarkers().size() == 4);
        // Clicking a marker's info window opens a DetailAds_t dialog fragment, found by its tag;
        // dismissing it removes that tag from the fragment manager.
        all.performInfoWindowClick(all.getMarkers().get(0));
        Env.idle();
        DetailAds_t detail = (DetailAds_t) maps.getSupportFragmentManager().findFragmentByTag("DetailAds_t");
        detail.dismiss();
        Env.idle();
        assertNull(maps.getSupportFragmentManager().findFragmentByTag("DetailAds_t"));
    }

    @Test
    public void withNoAdTheLoadingPanelGoesAndSwapWaits() throws Exception {
        Env.start();
        MainActivity_t main = Env.launchTablet();
        View pane = shown(main);
        // With no ads, the toast is awaited, the loading panel must be gone, and swap leaves the
        // nearby title in place.
        Env.waitFor(() -> "Aucune annonce pour le moment".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pane.findViewById(R.id.id_rel_loading).getVisibility());
        pane.findViewById(R.id.id_img_swap).performClick();
        assertEquals(main.getString(R.string.lostObjectProximity), title(main));
    }

    @Test
    public void findListShowsTheEmptyPanelWhenNothingIsNearby() throws Exception {
        Env.start();
        // Five degrees of latitude is about 555 km, so the only ad lies outside the nearby results
        // and the find list shows its empty panel.
        Env.postAd(4, "Vélo", 4, Env.LAT + 5, Env.LNG, "Paul", "paul@example.com", "p1");
        MainActivity_t main = Env.launchTablet();
        shadowOf(main).clickMenuItem(R.id.menu_find);
        View pane = shown(main);
        Env.waitFor(() -> pane.findViewById(R.id.id_rel_showEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pane.findViewById(R.id.id_rel_showDetail).getVisibility());
        assertEquals(main.getString(R.string.findObjectProximity), title(main));
        pane.findViewById(R.id.id_img_add).performClick();
        Env.next(main, WriteFindAds_t.class);
    }

    @Test
    public void thePaneReportsTheAdAndWritesToItsAuthor() throws Exception {
        Backend backend = Env.start();
        Env.postAd(2, "Clés", 1, Env.LAT + 0.01, Env.LNG, "Jean", "jean@example.com", "p2");
        MainActivity_t main = Env.launchTablet();
        View pane = shown(main);
        pane.findViewById(R.id.id_btn_signal).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Env.waitFor(() -> Env.lostAds().contains("\"warning\":1"));

        // The pane's view is fetched again because the later clicks go to the view shown now; a
        // dialog with the signalWarning text is then expected.
        View again = shown(main);
        Env.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && main.getString(R.string.signalWarning).equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message)));
        ShadowDialog.getLatestDialog().dismiss();
        again.findViewById(R.id.id_btn_contact).performClick();
        Env.idle();
        // The contact form is a fragment tagged "Sample Fragment"; posting it should send one
        // mail, addressed to the ad's author.
        Contact_t contact = (Contact_t) main.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        View form = contact.getView();
        ((TextView) form.findViewById(R.id.id_edit_pseudo)).setText("Marc");
        ((TextView) form.findViewById(R.id.id_edit_email)).setText("marc@example.com");
        ((TextView) form.findViewById(R.id.id_edit_confirm_email)).setText("marc@example.com");
        ((TextView) form.findViewById(R.id.id_edit_message)).setText("Je les ai.");
        form.findViewById(R.id.id_btn_post).performClick();
        Env.waitFor(() -> backend.mails().size() == 1);
        assertTrue(backend.mails().get(0).startsWith("To: jean@example.com"));
    }

    @Test
    public void thePaneShowsAProductForTheAdAndHidesItWhenTheServiceRefuses() throws Exception {
        Backend backend = Env.start();
        backend.setPub(1);
        Env.postAd(2, "Clés", 1, Env.LAT, Env.LNG, "Jean", "jean@example.com", "p1");
        // The second ad's title is a single space; the sponsor block shown for "Clés" is expected
        // to hide once that ad is selected.
        Env.postAd(2, " ", 1, Env.LAT + 0.01, Env.LNG, "Anne", "anne@example.com", "p2");
        MainActivity_t main = Env.launchTablet();
        View pane = shown(main);
        View block = pane.findViewById(R.id.id_rel_sponsor);
        Env.waitFor(() -> block.getVisibility() == View.VISIBLE);
        assertEquals("Clés : l'essentiel", text(pane, R.id.id_txt_title_sponsor));
        RecyclerView list = (RecyclerView) pane.findViewById(R.id.cardList);
        Env.layout(list);
        list.getChildAt(1).findViewById(R.id.id_rel_item).performClick();
        Env.waitFor(() -> block.getVisibility() == View.GONE);
    }
}
