package tablet;

import smartphone.Maps;

/**
 * The tablet's map of the listed ads: an ad opens in the DetailAds_t dialog.
 */
public class Maps_t extends Maps {

    @Override
    protected void showDetail() {
        new DetailAds_t().show(getSupportFragmentManager(), "DetailAds_t");
    }
}
