/*
 * Checks that the map icon in the lost list's header opens Maps with markers for the listed ads,
 * and that tapping a marker's info window opens DetailAds.
 */
package smartphone;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class MapsTest {

    @Test
    public void headerMapIconShowsTheListedAdsAndOpensOne() throws Exception {
        Env.start();
        Env.postAd(2, "Clés", 1, Env.LAT, Env.LNG, "Jean", "jean@example.com", "p1");
        Env.postAd(2, "Sac", 4, Env.LAT + 0.02, Env.LNG, "Anne", "anne@example.com", "p2");
        MainActivity main = Env.launch();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.cardList);
        // With two ads the adapter holds 3 items, the header row plus one per ad.
        Env.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        Env.layout(list);
        // The map icon sits in row 0, the header.
        list.getChildAt(0).findViewById(R.id.id_img_maps).performClick();
        Maps maps = Robolectric.buildActivity(Maps.class, Env.next(main, Maps.class)).setup().get();
        GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The test waits until the map holds four markers, then taps the info window of the last
        // one.
        Env.waitFor(() -> map.getMarkers().size() == 4);
        map.performInfoWindowClick(map.getMarkers().get(3));
        Env.next(maps, DetailAds.class);
    }
}
