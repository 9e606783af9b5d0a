/*
 * Adapts a list of Ads rows to a RecyclerView with four row kinds: a header, plain items, empty
 * placeholders and sponsored rows. The constructor copies plain rows into modifyList at once and
 * starts a lookup for each sponsored row, which is inserted when its result arrives. adsList then
 * points at modifyList, so that list drives the count, the view types and binding. The header
 * holds a pager over lastAdsList, which one shared timer advances until the pager is touched or
 * leaves the window. Row and page taps go to a static listener, so every instance reports to
 * whichever listener was set last.
 */
package common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.MyApps;

import com.dorretor.amazon.Amazon;
import com.dorretor.wim.R;
import com.viewpagerindicator.CirclePageIndicator;

import common.dal.Ads;
import common.dal.Gallery;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import smartphone.Maps;

public class AdsListAdapter extends RecyclerView.Adapter<AdsListAdapter.ViewHolder>  {
    /**
     * The rows shown. After the constructor it is the same object as modifyList, so late sponsored
     * inserts change getItemCount.
     */
    public ArrayList<Ads> adsList;

    /**
     * These values equal the raw viewtypes in getItemViewType and the Holderid values in
     * ViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_PUB = 3;

    private Activity activity;
    /**
     * Static, so one listener serves all instances. Item, sponsored-row and header taps call it
     * without a null check, so it must be set before the first tap.
     */
    private static OnItemClickListener mItemClickListener;
    private static OnItemClickListener mItemPagerClickListener;
    /**
     * Source of the header pager pages and header text, indexed by page number.
     */
    public ArrayList<Ads> lastAdsList;
    /**
     * Index of the next page the timer shows. It persists across header binds and wraps to 0 when
     * it reaches the page count.
     */
    private int currentPage = 0;
    /**
     * At most one timer per adapter. Null means none is running, and the next header bind will
     * start one.
     */
    private Timer swipeTimer;
    /**
     * Same reference as the constructor's data list, kept for the sponsored-row index walk.
     */
    public ArrayList<Ads> originalList;
    /**
     * Built list of shown rows. Sponsored rows enter it only through their async callback.
     */
    public ArrayList<Ads> modifyList;

    @SuppressWarnings("unchecked")
    public AdsListAdapter(Activity parentActivity, ArrayList<Ads> data, ArrayList<Ads> lastAds) {
        adsList = data;
        lastAdsList = lastAds;
        activity = parentActivity;

        originalList = data;
        modifyList = new ArrayList<>();
        int  i = 0;
        // Plain rows go straight into modifyList. Sponsored rows are inserted only when their
        // Amazon callback returns, at their index i in the original list. Example: [item, pub,
        // item] first gives [item, item], and the pub result at position 1 then gives [item, pub,
        // item]. A row whose earlier neighbours are not in yet goes at the end of the list so far.
        for (final Ads ads : originalList) {
            // Compared against the raw view type, 3, which TYPE_PUB equals.
            if(ads.getViewtype() == TYPE_PUB) {

                // i is the row's index in the original list, counting every row, and it comes back
                // as position in onResult.
                Amazon am = new Amazon("All","FR", ads.getTitle(),i);
                am.GetAds(activity, new Amazon.IOnResult() {

                    @Override
                    public void onResult(Amazon amazon, int position) {
                        ads.setTitle(amazon.getTitle());
                        ads.setDescription(amazon.getDescription());
                        Gallery gal  = new Gallery();
                        gal.setImage(amazon.getThumbnail());
                        ads.setGallery(gal);
                        ads.setUrl(amazon.getUrl());
                        position = Math.min(position, modifyList.size());
                        modifyList.add(position, ads);
                        // Reports the single insertion so the rows after it shift down by one
                        // without a full refresh.
                        notifyItemInserted(position);
                    }

                    @Override
                    public void onError(String error) {
                        // The row is never added to modifyList, so a failed lookup simply leaves
                        // it out of the list.
                        ads.setViewtype(TYPE_EMPTY);
                    }

                });
            } else {
                modifyList.add(ads);
            }
            i++;
        }

        // From here on, the adapter reads only the built list.
        adsList = modifyList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = null;
        ViewHolder vhItem= null;

        switch (viewType) {
        case TYPE_HEADER: {
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_header_list, parent, false);
            vhItem = new ViewHolder(itemLayoutView, viewType);
            break;
        }
        case TYPE_PUB: {
            itemLayoutView = LayoutInflater.from(parent.getContext())
                                           .inflate(R.layout.native_ads_item_list, parent, false);
            vhItem = new ViewHolder(itemLayoutView, viewType);
            break;
        }

        case TYPE_EMPTY: {
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty, parent, false);
            vhItem = new ViewHolder(itemLayoutView, viewType);
            break;
        }

        case TYPE_ITEM:
            itemLayoutView =
                    LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.ads_item_list, parent, false);
            // create ViewHolder
            vhItem = new ViewHolder(itemLayoutView, viewType);
            break;

        default:
            break;
       }

        return vhItem;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder.Holderid == TYPE_HEADER) {
            // A fresh pager adapter is created on every header bind, so the pager reflects the
            // current lastAdsList.
            AdsPagerAdapter galleryAdapter = new AdsPagerAdapter(activity, lastAdsList);
            holder.pager.setAdapter(galleryAdapter);
            holder.mIndicator.setViewPager(holder.pager);

            // The row's adapter position is used as the lastAdsList index. A header at row 0
            // therefore shows entry 0, the same ad as the pager's first page.
            Ads ads = lastAdsList.get(position);
            holder.txt_title_header.setText(ads.getTitle());
            holder.txt_date_header.setText(ads.getEffectDate());
            holder.txt_distance_header.setText(ads.getDistance());

            // A bin value of 5 gives the "last found" heading, and any other value gives "last
            // lost". AdsPagerAdapter splits on the same value.
            if (ads.getBinValue() == 5) {
                holder.txt_header_title.setText(activity.getString(R.string.lastFindObject));
            } else {
                holder.txt_header_title.setText(activity.getString(R.string.lastLostObject));
            }

            holder.mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    // Keeps the header texts in step with whichever page is now showing.
                    Ads ads = lastAdsList.get(position);
                    holder.txt_title_header.setText(ads.getTitle());
                    holder.txt_date_header.setText(ads.getEffectDate());
                    holder.txt_distance_header.setText(ads.getDistance());

                    // Each selected page gives img_plus a listener that passes the page index to
                    // onPagerClick.
                    holder.img_plus.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mItemClickListener.onPagerClick(v, position);

                        }
                    });
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The first page is shown without being selected, so img_plus starts with its listener.
            holder.img_plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mItemClickListener.onPagerClick(v, 0);
                }
            });

            // Captured at bind time. With 3 ads, the timer shows pages 0, 1 and 2, then sees
            // currentPage == 3, resets it and shows page 0 again.
            final int NUM_PAGES = lastAdsList.size();
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                @Override
                public void run() {
                    // The header has left the screen: the timer stops, and the next header bind
                    // starts a new one.
                    if (!ViewCompat.isAttachedToWindow(holder.pager)) {
                        if (swipeTimer != null)
                            swipeTimer.cancel();
                        swipeTimer = null;
                        return;
                    }

                    if (currentPage == NUM_PAGES) {
                        currentPage = 0;
                    }

                    // Post-increment shows the current index and then moves on to the next one.
                    holder.pager.setCurrentItem(currentPage++, true);
                }
            };

            // Only one timer per adapter. It fires after 500 ms and then every 3000 ms, posting
            // through a Handler made on the binding thread so setCurrentItem runs there. Later
            // header binds reuse it while it runs, and its Update keeps the first holder's pager.
            if (swipeTimer == null) {
                swipeTimer = new Timer();
                swipeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                }, 500, 3000);
            }
        }

        if (holder.Holderid == TYPE_ITEM) {
            // The row's own Ads, read from the built list. The tap listener captures it so a tap
            // reports this row's data.
            final Ads item = adsList.get(position);

            holder.rel_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports TYPE_ITEM along with the row's Ads.
                    mItemClickListener.onItemClick(v, TYPE_ITEM, item);
                }
            });

            holder.txt_title.setText(item.getTitle());
            holder.txt_date.setText(item.getEffectDate());
            // Fixed French prefix before the author's pseudo.
            holder.txt_by.setText("Par : " + item.getPseudo());
            holder.txt_distance.setText(item.getDistance());

            // To prevent from warning or not
            if (item.getWarning() == 1) {
                holder.img_warning.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so the row layout does not shift. Setting both
                // states matters because recycled holders would otherwise keep a previous row's
                // icon.
                holder.img_warning.setVisibility(View.INVISIBLE);
            }

            MyApps.imageLoader.displayImage(item.getGallery().getImage(), holder.imgAds);
            MyApps.imageLoader.displayImage(item.getCategory().getIcone(), holder.img_category);
            // Rows with idZone other than 1 get the light primary colour and zone 1 gets white.
            // Both branches set a colour, so recycled rows are always reset.
            if (item.getIdZone() != 1) {
                holder.rel_item.setBackgroundColor(activity.getResources().getColor(R.color.primaryColorLight));
            } else {
                holder.rel_item.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
        }

        if (holder.Holderid == TYPE_EMPTY) {

        }

        // Sponsored rows show the title and thumbnail filled in by the lookup. Taps are reported
        // as TYPE_ITEM, so the listener sees them like plain items.
        if (holder.Holderid == TYPE_PUB) {
            final Ads item = adsList.get(position);
            holder.txt_ads_title.setText(item.getTitle());
            MyApps.imageLoader.displayImage(item.getGallery().getImage(), holder.img_ads);
            holder.rel_ads_item.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  mItemClickListener.onItemClick(v, TYPE_ITEM, item);
              }
            }); }
    }


    @Override
    public int getItemCount() {
        return adsList.size();
    }

   @Override
   public int getItemViewType(int position) {
          // Raw types outside 0 to 3 fall back to the empty row layout.
          int viewType = adsList.get(position).getViewtype();
       switch (viewType) {
           case 0: return TYPE_HEADER;
           case 1: return TYPE_ITEM;
           case 2: return TYPE_EMPTY;
           case 3: return TYPE_PUB;
           default: return TYPE_EMPTY;
      }
   }


    /**
     * Inner, non-static class so its touch and click listeners can reach swipeTimer and activity.
     * Only the fields for its own type are looked up, and the rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        int Holderid;

        // component for header view
        private ViewPager pager;
        private CirclePageIndicator mIndicator;
        private TextView txt_title_header;
        private TextView txt_date_header;
        private TextView txt_distance_header;
        private TextView txt_header_title;
        private ImageView img_plus;
        ImageView img_maps;

        // component for ads item view
        private RelativeLayout rel_item;
        TextView txt_title;
        TextView txt_by;
        TextView txt_date;
        TextView txt_distance;
        ImageView imgAds, imgAvatar, img_warning, img_category;

        //component for Ads
        private RelativeLayout rel_ads_item;
        private TextView txt_ads_title;
        private TextView txt_ads_description;
        private ImageView img_ads;
        private Button btn_ads_visit;



        public ViewHolder(View itemLayoutView, int viewType) {
            super(itemLayoutView);

            switch (viewType) {
                case TYPE_HEADER:
                    Holderid = TYPE_HEADER;
                    pager = (ViewPager) itemLayoutView.findViewById(R.id.viewPager);
                    pager.setOnTouchListener(new View.OnTouchListener() {



                        @Override
                        public boolean onTouch(View view, MotionEvent event) {

                            // The first touch stops auto-swiping for good, since swipeTimer stays
                            // set and later binds do not restart it. It is already null when the
                            // header left the window and came back without a bind. Returning false
                            // lets the pager still handle the swipe.
                            if (swipeTimer != null)
                                swipeTimer.cancel();
                            return false;



                        }
                    });
                    mIndicator = (CirclePageIndicator) itemLayoutView.findViewById(R.id.indicator);
                    txt_title_header = (TextView) itemLayoutView.findViewById(R.id.id_txt_title_header);
                    txt_date_header = (TextView) itemLayoutView.findViewById(R.id.id_txt_date_header);
                    txt_distance_header = (TextView) itemLayoutView.findViewById(R.id.id_txt_distance_header);
                    txt_header_title = (TextView) itemLayoutView.findViewById(R.id.id_txt_header_title);
                    img_plus = (ImageView) itemLayoutView.findViewById(R.id.id_img_plus);

                    img_maps = (ImageView) itemLayoutView.findViewById(R.id.id_img_maps);
                    // Opens the Maps screen with no extras.
                    img_maps.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, Maps.class);
                            activity.startActivity(intent);

                        }
                    });

                    break;

                case TYPE_ITEM:
                    Holderid = TYPE_ITEM;
                    rel_item = (RelativeLayout) itemLayoutView.findViewById(R.id.id_rel_item);
                    txt_title = (TextView) itemLayoutView.findViewById(R.id.id_txt_title);
                    txt_by = (TextView) itemLayoutView.findViewById(R.id.id_txt_by);
                    txt_date = (TextView) itemLayoutView.findViewById(R.id.id_txt_date);
                    txt_distance = (TextView) itemLayoutView.findViewById(R.id.id_txt_distance);
                    imgAds = (ImageView) itemLayoutView.findViewById(R.id.id_img_ads);
                    imgAvatar = (ImageView) itemLayoutView.findViewById(R.id.id_img_avatar);
                    img_warning = (ImageView) itemLayoutView.findViewById(R.id.id_img_warning);
                    img_category = (ImageView) itemLayoutView.findViewById(R.id.id_img_category);
                    break;
                case TYPE_EMPTY:
                    Holderid = TYPE_EMPTY;

                    break;
                case TYPE_PUB:
                    Holderid = TYPE_PUB;
                    rel_ads_item = (RelativeLayout) itemLayoutView.findViewById(R.id.id_rel_item);
                    txt_ads_title = (TextView) itemLayoutView.findViewById(R.id.native_title);
                    txt_ads_description = (TextView) itemLayoutView.findViewById(R.id.native_text);
                    img_ads = (ImageView) itemLayoutView.findViewById(R.id.native_icon_image);
                    btn_ads_visit = (Button) itemLayoutView.findViewById(R.id.native_cta);

                    break;
                default:
                    break;
            }
        }

    }
    /**
     * Receives row taps with their type and Ads, and header taps with the pager page index.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int viewType, Ads ads);
        public void onPagerClick(View view, int position);
    }

    /**
     * Writes the static field, so it replaces the listener for every instance of this adapter.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        AdsListAdapter.mItemClickListener = mItemClickListener;
    }

}
