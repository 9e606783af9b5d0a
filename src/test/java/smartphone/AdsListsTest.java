/*
 * Tests the phone's ad lists against the backend: lost ads ordered nearest first with the latest
 * in a header, the found list's empty row, and the offline fallback. Each test posts ads, launches
 * through Env, may switch section with SelectItem, then waits through list for the expected row
 * count before reading rows.
 */
package smartphone;

import static com.dorretor.wim.Env.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class AdsListsTest {

    /**
     * Waits until the adapter reports exactly rows items, then lays the list out at phone size. A
     * RecyclerView makes child views only after layout, and getChildAt then follows adapter order.
     */
    private static RecyclerView list(MainActivity main, int rows) throws Exception {
        Env.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.cardList);
        Env.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        Env.layout(list);
        return list;
    }

    @Test
    public void lostListShowsLatestInHeaderAndNearbyRowsNearestFirst() throws Exception {
        Env.start();
        // Parapluie is 0.2 degrees north and Clés 0.01, while Chat is a found ad (binValue 4). The
        // lost list therefore holds a header and two rows, which makes 3 items.
        Env.postAd(2, "Parapluie", 4, Env.LAT + 0.2, Env.LNG, "Anne", "anne@example.com", "p1");
        Env.postAd(2, "Clés", 1, Env.LAT + 0.01, Env.LNG, "Jean", "jean@example.com", "p2");
        Env.postAd(4, "Chat", 6, Env.LAT, Env.LNG, "Zoé", "zoe@example.com", "p3");
        MainActivity main = Env.launch();
        RecyclerView list = list(main, 3);
        View header = list.getChildAt(0);
        assertEquals(main.getString(R.string.lastLostObject), text(header, R.id.id_txt_header_title));
        assertEquals("Clés", text(header, R.id.id_txt_title_header));
        assertEquals(2, ((ViewPager) header.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("Clés", text(list.getChildAt(1), R.id.id_txt_title));
        assertEquals("Par : Jean", text(list.getChildAt(1), R.id.id_txt_by));
        // 0.01 degree of latitude is about 1.1 km, shown with a decimal comma and one decimal
        // place.
        assertEquals("1,1 km", text(list.getChildAt(1), R.id.id_txt_distance));
        // The posted date ends with a space, and the row shows it without that space.
        assertEquals("5/03/2026", text(list.getChildAt(1), R.id.id_txt_date));
        assertEquals("Parapluie", text(list.getChildAt(2), R.id.id_txt_title));
        ViewPager pager = (ViewPager) header.findViewById(R.id.viewPager);
        // A tap on the header picture opens DetailAds, and the floating button opens the lost-ad
        // form.
        pager.getChildAt(0).findViewById(R.id.image_header).performClick();
        Env.next(main, DetailAds.class);

        main.findViewById(R.id.fab).performClick();
        Env.next(main, WriteLostAds.class);
    }

    @Test
    public void findListShowsTheEmptyRowWhenNothingIsNearby() throws Exception {
        Env.start();
        // 5 degrees north is out of range, so the found list holds only the header and the no-ads
        // row (2 items).
        Env.postAd(4, "Vélo", 4, Env.LAT + 5, Env.LNG, "Paul", "paul@example.com", "p1");
        MainActivity main = Env.launch();
        main.SelectItem(1);
        RecyclerView list = list(main, 2);
        assertEquals(main.getString(R.string.lastFindObject), text(list.getChildAt(0), R.id.id_txt_header_title));
        assertEquals(main.getString(R.string.noAdsNearby), ((TextView) list.getChildAt(1)).getText().toString());

        main.findViewById(R.id.fab).performClick();
        Env.next(main, WriteFindAds.class);
    }

    @Test
    public void offlineTheListComesFromTheLastAnswer() throws Exception {
        Env.start();
        Env.postAd(2, "Clés", 1, Env.LAT, Env.LNG, "Jean", "jean@example.com", "p2");
        MainActivity main = Env.launch();
        list(main, 2);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, selecting section 2 shows the connection toast. The rows are
        // then rebuilt from the last answer, which still holds Clés.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.SelectItem(2);
        Env.idle();
        assertEquals(main.getString(R.string.checkNetworkConnexion), ShadowToast.getTextOfLatestToast());
        RecyclerView list = list(main, 2);
        assertEquals("Clés", text(list.getChildAt(1), R.id.id_txt_title));
    }
}
