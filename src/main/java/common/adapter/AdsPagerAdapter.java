/*
 * Pages a list of Ads as full images, one page per entry, building each page view only when the
 * pager asks for it. Tapping an image stores that ad in MyApps.detailAds and opens the detail
 * screen, passing checkNatureAds 0 when the bin value is 5 and 1 otherwise. Pages are removed on
 * destroyItem, and no state is saved across recreation.
 */
package common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import application.MyApps;

import com.dorretor.wim.R;

import common.dal.Ads;

import java.util.ArrayList;

import smartphone.DetailAds;

public class AdsPagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<Ads> adsList;
    /**
     * Static, so each new instance's constructor replaces the inflater that all instances use.
     */
    private static LayoutInflater inflater = null;

    public AdsPagerAdapter(Activity parentActivity, ArrayList<Ads> data) {

        activity = parentActivity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adsList = data;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Inflated with no parent. The view is attached by addView below and returned as the page
        // key.
        View vi = inflater.inflate(R.layout.ads_header_pager, null);
        final Ads ads = adsList.get(position);
        ImageView img_galerie = (ImageView) vi.findViewById(R.id.image_header);
        img_galerie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The ad is stored in MyApps.detailAds before the detail screen starts; only the
                // checkNatureAds flag travels in the intent.
                MyApps.detailAds = ads;
                Intent intentDetailAds = new Intent(activity, DetailAds.class);
                Bundle b = new Bundle();
                if (ads.getBinValue() == 5) {
                    b.putInt("checkNatureAds", 0);
                } else {
                    b.putInt("checkNatureAds", 1);
                }
                intentDetailAds.putExtras(b);
                activity.startActivity(intentDetailAds);
                activity.overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
            }
        });

        MyApps.imageLoader.displayImage(ads.getGallery().getImage(),img_galerie);

        ((ViewPager) container).addView(vi, 0);
        // Returning the view itself is what makes the identity test in isViewFromObject match.
        return vi;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the page index followed by a space, for example "2 ".
        return position + " ";
    }

    @Override
    public int getCount() {
        return adsList.size();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across recreation.
        return null;
    }

}
