package smartphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Backend;

@RunWith(AppRunner.class)
public class SponsoredTest {
    /**
     * postNearby reads TITLES[i] directly, so a count above six would throw
     * ArrayIndexOutOfBoundsException.
     */
    static final String[] TITLES = {"Clés", "Sac", "Gants", "Montre", "Vélo", "Casque"};

    /** Lost ads near the device, each a little farther than the one before. */
    static void postNearby(int count, String mail, String phone) throws Exception {
        // Example: i = 4 posts "Vélo" with 1 + 4 % 6 = 5 as its third argument and latitude LAT +
        // 0.05; each ad sits 0.01 degrees farther north than the one before.
        for (int i = 0; i < count; i++)
            Env.postAd(2, TITLES[i], 1 + i % 6, Env.LAT + 0.01 * (i + 1), Env.LNG, "Jean", mail, phone);
    }

    /**
     * Waits until the adapter exists and holds exactly rows items, then lays the list out, because
     * getChildAt only returns views once layout has run.
     */
    static RecyclerView lostList(MainActivity main, int rows) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.cardList);
        Env.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        Env.layout(list);
        return list;
    }

    @Test
    public void lostListInsertsAProductMadeFromAnAdTitle() throws Exception {
        Backend backend = Env.start();
        backend.setPub(1);
        postNearby(5, "jean@example.com", "p1");
        MainActivity main = Env.launch();
        // rows counts every adapter item: five ads give 7 items here with the flag on, against 6
        // in withPubOffNeitherShows with it off.
        RecyclerView list = lostList(main, 7);
        // Child 5 is the product and child 6 is the fifth ad, "Vélo", whose title the product's
        // "Vélo : l'essentiel" repeats.
        View sponsored = list.getChildAt(5);
        assertEquals("Vélo : l'essentiel", ((TextView) sponsored.findViewById(R.id.native_title)).getText().toString());
        assertEquals("Vélo", ((TextView) list.getChildAt(6).findViewById(R.id.id_txt_title)).getText().toString());
        sponsored.findViewById(R.id.id_rel_item).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The product link carries the ad title as its q parameter, with "é" percent-encoded from
        // UTF-8 as %C3%A9.
        assertEquals("http://127.0.0.1:8642/product.php?q=V%C3%A9lo", open.getDataString());
    }

    @Test
    public void myAdsInsertAProductAfterFiveAdsWhichOpensTheProduct() throws Exception {
        Backend backend = Env.start();
        backend.setPub(1);
        // These ads are posted with MyAdsTest.MAIL and "device-1" so that they show under my ads;
        // six ads plus the product make the 7 rows awaited.
        postNearby(6, MyAdsTest.MAIL, "device-1");
        MainActivity main = MyAdsTest.openMyAds(backend, null);
        RecyclerView list = MyAdsTest.myList(main, 7);
        // After five ads, child 5 is the product, and it takes the sixth title, "Casque".
        View sponsored = list.getChildAt(5);
        assertEquals("Casque : l'essentiel", ((TextView) sponsored.findViewById(R.id.native_title)).getText().toString());
        sponsored.findViewById(R.id.id_rel_item).performClick();
        assertEquals("http://127.0.0.1:8642/product.php?q=Casque", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void adDetailShowsTheSponsorBlockWhichOpensTheProduct() throws Exception {
        Backend backend = Env.start();
        backend.setPub(1);
        Env.postAd(2, "Clés", 1, Env.LAT, Env.LNG, "Jean", "jean@example.com", "p1");
        DetailAds detail = DetailAdsTest.openFirstAd(Env.launch());
        View block = detail.findViewById(R.id.id_rel_sponsor);
        // The sponsor block only becomes visible after the detail screen has opened, so the test
        // polls for it instead of reading it at once.
        Env.waitFor(() -> block.getVisibility() == View.VISIBLE);
        assertEquals("Clés : l'essentiel", Env.text(detail, R.id.id_txt_title_sponsor));
        block.performClick();
        // Only the end of the link is checked, so the assertion does not depend on the backend's
        // host and port.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().endsWith("product.php?q=Cl%C3%A9s"));
    }

    @Test
    public void withPubOffNeitherShows() throws Exception {
        // No setPub call is made here, so the backend keeps its own pub setting, and the list
        // holds 6 rows rather than 7.
        Env.start();
        postNearby(5, "jean@example.com", "p1");
        MainActivity main = Env.launch();
        lostList(main, 6);
        DetailAds detail = DetailAdsTest.openFirstAd(main);
        assertEquals(View.GONE, detail.findViewById(R.id.id_rel_sponsor).getVisibility());
    }
}
