/*
 * Supplies ViewPager pages from a list of image URLs, one new centre-cropped ImageView per page
 * that the shared image loader fills. Each page is keyed by its own view: instantiateItem adds and
 * returns it, destroyItem removes it, and isViewFromObject compares by identity.
 */
package common.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import application.MyApps;

import java.util.ArrayList;

/**
 * Pages of an ad's pictures, one image URL each; an empty URL shows the default picture.
 */
public class GalleryPagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<String> imageUrls;

    public GalleryPagerAdapter(Activity parentActivity, ArrayList<String> imageUrls) {
        activity = parentActivity;
        this.imageUrls = imageUrls;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        MyApps.imageLoader.displayImage(imageUrls.get(position), image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // The page count follows the current size of the list the caller passed in, since the
        // adapter holds that list itself.
        return imageUrls.size();
    }
}
