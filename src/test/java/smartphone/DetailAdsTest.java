/*
 * Checks that tapping a lost ad in the main list opens DetailAds, which shows the ad's text, a
 * one-page picture pager and a map marker. Its floating button shares a link to the ad.
 */
package smartphone;

import static com.dorretor.wim.Env.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class DetailAdsTest {

    /** Opens the lost list and taps its first nearby ad. */
    static DetailAds openFirstAd(MainActivity main) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.cardList);
        // At least two items are needed: row 0 is not an ad, so the first ad is row 1.
        Env.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        Env.layout(list);
        // The click goes to id_rel_item inside the row, the view that opens the detail screen.
        list.getChildAt(1).findViewById(R.id.id_rel_item).performClick();
        return Robolectric.buildActivity(DetailAds.class, Env.next(main, DetailAds.class)).setup().get();
    }

    @Test
    public void rowOpensTheAdWithItsPicturesMarkerAndShareLink() throws Exception {
        Env.start();
        Env.postAd(2, "Clés", 1, Env.LAT, Env.LNG, "Jean", "jean@example.com", "p2");
        DetailAds detail = openFirstAd(Env.launch());
        assertEquals(detail.getString(R.string.lostObject), detail.getSupportActionBar().getTitle().toString());
        assertEquals("Clés", text(detail, R.id.id_txt_title));
        // The description and address shown are "Description de " and "1 rue de " followed by the
        // posted title.
        assertEquals("Description de Clés", text(detail, R.id.id_txt_description));
        assertEquals("1 rue de Clés", text(detail, R.id.id_txt_address));
        assertEquals("Publié par : Jean", text(detail, R.id.id_txt_by));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter().getCount());
        GoogleMap map = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Env.waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("1 rue de Clés", map.getMarkers().get(0).getTitle());
        // The camera is centred on the ad's latitude, within 1e-9.
        assertEquals(Env.LAT, map.getCameraPosition().target.latitude, 1e-9);
        // Opening an ad shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        detail.findViewById(R.id.fab).performClick();
        // The share action starts a chooser, and the shared text, taken from the wrapped
        // EXTRA_INTENT, ends with the ads query parameter.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?ads=1"));
    }
}
