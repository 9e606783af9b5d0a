package common.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The tablet panes' picture pages, as on the phone.
 */
public class GalleryPagerAdapter_t extends GalleryPagerAdapter {

    public GalleryPagerAdapter_t(Activity parentActivity, ArrayList<String> imageUrls) {
        super(parentActivity, imageUrls);
    }
}
