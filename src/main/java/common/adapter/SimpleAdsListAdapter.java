/*
 * Feeds a RecyclerView with ads, mixing ordinary rows (viewtype 1) with sponsored rows (viewtype
 * 3) whose content is fetched through Amazon after construction. The constructor puts ordinary
 * rows into modifyList and then points adsList at that same list. Each later Amazon result
 * inserted into modifyList therefore also shows up in adsList and is announced with
 * notifyItemInserted. getItemViewType reads each entry's viewtype, onCreateViewHolder inflates one
 * layout per type, and onBindViewHolder fills the holder from the entry at that position. Row
 * clicks go to the static listener set through SetOnItemClickListener, which must be set before
 * any row is tapped.
 */
package common.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.MyApps;

import com.dorretor.amazon.Amazon;
import com.dorretor.wim.R;
import com.viewpagerindicator.CirclePageIndicator;

import common.dal.Ads;
import common.dal.Gallery;

import java.util.ArrayList;

public class SimpleAdsListAdapter extends RecyclerView.Adapter<SimpleAdsListAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Static, so it is shared by every instance: calling SetOnItemClickListener on one adapter
     * replaces the listener for all of them.
     */
    private static OnItemClickListener mItemClickListener;
    private static OnItemClickListener mItemPagerClickListener;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_PUB = 3;
    /**
     * Rows read by getItemCount, getItemViewType and onBindViewHolder; after the constructor it is
     * the same object as modifyList.
     */
    public ArrayList<Ads> adsList;
    public ArrayList<Ads> lastAdsList;
    public ArrayList<Ads> modifyList;
    public ArrayList<Ads> originalList;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        SimpleAdsListAdapter.mItemClickListener = mItemClickListener;
    }

    



    /**
     * Each holder looks up only the views of its own layout and leaves the others null; Holderid
     * records which set is filled, so onBindViewHolder touches only valid fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title,txt_by,txt_date,txt_distance,txt_count;
        ImageView imgAds,imgAvatar,img_warning,img_category;
        LinearLayout lin_count;
        int Holderid;
        private RelativeLayout rel_item;
        private TextView txt_header_title,txt_title_header;
        private TextView txt_date_header,txt_distance_header;
        private ImageView img_plus;
        private ViewPager pager;
        private CirclePageIndicator mIndicator;

        private RelativeLayout rel_ads_item;
        private TextView txt_ads_title,txt_ads_description;
        private ImageView img_ads;
        private Button btn_ads_visit;

        public ViewHolder(View itemLayoutView,int viewType) {
            super(itemLayoutView);

            switch (viewType) {
                case TYPE_ITEM:
                    Holderid = TYPE_ITEM;
                    rel_item =  (RelativeLayout) itemLayoutView.findViewById(R.id.id_rel_item);
                    txt_title =  (TextView) itemLayoutView.findViewById(R.id.id_txt_title);
                    txt_by =  (TextView) itemLayoutView.findViewById(R.id.id_txt_by);
                    txt_date =  (TextView) itemLayoutView.findViewById(R.id.id_txt_date);
                    txt_distance =  (TextView) itemLayoutView.findViewById(R.id.id_txt_distance);
                    imgAds =  (ImageView) itemLayoutView.findViewById(R.id.id_img_ads);
                    imgAvatar =  (ImageView) itemLayoutView.findViewById(R.id.id_img_avatar);
                    img_warning =  (ImageView) itemLayoutView.findViewById(R.id.id_img_warning);
                    img_category =  (ImageView) itemLayoutView.findViewById(R.id.id_img_category);
                    txt_count = (TextView) itemLayoutView.findViewById(R.id.id_txt_count);
                    lin_count = (LinearLayout) itemLayoutView.findViewById(R.id.id_lin_count);
                    break;
                case TYPE_PUB :
                    Holderid = TYPE_PUB;
                    // The sponsored layout reuses the id_rel_item id for its clickable container.
                    rel_ads_item = (RelativeLayout) itemLayoutView.findViewById(R.id.id_rel_item);
                    txt_ads_title = (TextView) itemLayoutView.findViewById(R.id.native_title);
                    txt_ads_description = (TextView) itemLayoutView.findViewById(R.id.native_text);
                    img_ads = (ImageView) itemLayoutView.findViewById(R.id.native_icon_image);
                    btn_ads_visit = (Button) itemLayoutView.findViewById(R.id.native_cta);
                    break;
            }

        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public SimpleAdsListAdapter(Activity hostActivity,ArrayList<Ads> list,ArrayList<Ads> lastAds) {
        // This first assignment is replaced at the end of the constructor by modifyList.
        adsList = list;
        lastAdsList = lastAds;
        activity = hostActivity;


        // Entries that are not viewtype 3 go into modifyList right away, in their original order.
        // Each viewtype 3 entry is requested with its index i in originalList and is inserted at
        // the position the callback reports once the result arrives. For example, with viewtypes
        // [1,3,1], modifyList starts as [A,C] and becomes [A,B,C] when B's result comes back at 1.
        // A row whose earlier neighbours are not in yet goes at the end of modifyList so far.
        originalList = list;
        modifyList = new ArrayList<Ads>();
        int i=0;
        // i is incremented for every entry, not just sponsored ones, so it is the entry's index in
        // originalList.
        for (final Ads ads :originalList){
            if(ads.getViewtype() == TYPE_PUB) {
                    // New instance of Amazon
                    Amazon am = new Amazon("All","FR",ads.getTitle(),i);
                    am.GetAds(activity,new Amazon.IOnResult() {
                        @Override
                        public void onResult(Amazon amazon,int position) {
                            // The fetched title, description, thumbnail (wrapped in a new Gallery)
                            // and url overwrite the entry's fields before insertion, so the row
                            // binds with the fetched content.
                            ads.setTitle(amazon.getTitle());
                            ads.setDescription(amazon.getDescription());
                            Gallery gal = new Gallery();
                            gal.setImage(amazon.getThumbnail());
                            ads.setGallery(gal);
                            ads.setUrl(amazon.getUrl());
                            // Clamping keeps add from throwing IndexOutOfBoundsException, e.g.
                            // position 5 with only 3 rows in the list becomes 3.
                            position = Math.min(position, modifyList.size());
                            modifyList.add(position, ads);
                            // Needed because the list already holds the new row through adsList;
                            // without it RecyclerView's cached count would not match getItemCount.
                            notifyItemInserted(position);
                        }

                        @Override
                        public void onError(String msg) {
                            // On error the entry's viewtype becomes 2 and it is never added to
                            // modifyList, so it never appears in the list.
                            ads.setViewtype(2);
                        }
                    });



            } else {
                modifyList.add(ads);
            }
            i++;
        }
        // This shares the list rather than copying it, so the asynchronous inserts above are what
        // getItemCount and onBindViewHolder see.
        adsList = modifyList;
    }

    @Override
    public SimpleAdsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view

        switch (viewType){
            // Ordinary ad rows use the ads_item_list layout.
            case TYPE_ITEM:
                View itemLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ads_item_list, parent, false);
                ViewHolder vh = new ViewHolder(itemLayoutView,viewType);
                return vh;
            // Sponsored rows use the native_ads_item_list layout.
            case TYPE_PUB:
                View itemPubLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.native_ads_item_list, parent, false);
                ViewHolder vhPub = new ViewHolder(itemPubLayoutView,viewType);
                return vhPub;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The check goes by Holderid rather than by position, so the fields used below are the
        // ones this holder's layout provided.
        if(holder.Holderid == TYPE_ITEM) {
            final Ads a = adsList.get(position);
            // The listener is rebound on every bind so that a recycled view reports the ad it now
            // shows, not an earlier one.
            holder.rel_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onItemClick(view, TYPE_ITEM, a);
                }
            });
            holder.txt_title.setText(a.getTitle());
            holder.txt_date.setText(a.getEffectDate());
            holder.txt_by.setText("Par : " + a.getPseudo());
            holder.txt_distance.setText(a.getDistance());
            // Only a warning value of 1 shows the icon; INVISIBLE keeps the icon's space in the
            // layout for all other values.
            if (a.getWarning() == 1)
                holder.img_warning.setVisibility(View.VISIBLE);
            else
                holder.img_warning.setVisibility(View.INVISIBLE);
            MyApps.imageLoader.displayImage(a.getGallery().getImage(), holder.imgAds);
            MyApps.imageLoader.displayImage(a.getCategory().getIcone(), holder.img_category);
            // A null or empty similar-ads list hides the counter and uses a white background. A
            // non-empty one highlights the row and shows the size, e.g. 3 similar ads shows "3".
            if(a.getSimilaryAdsList() != null) {
                if (a.getSimilaryAdsList().size() == 0){
                    holder.txt_count.setVisibility(View.INVISIBLE);
                    holder.lin_count.setVisibility(View.INVISIBLE);
                    holder.rel_item.setBackgroundColor(activity.getResources().getColor(R.color.white));
                }else {
                    holder.rel_item.setBackgroundColor(activity.getResources().getColor(R.color.primaryColorLight));
                    holder.txt_count.setVisibility(View.VISIBLE);
                    holder.lin_count.setVisibility(View.VISIBLE);
                    holder.txt_count.setText("" + a.getSimilaryAdsList().size());
                }
            }
            else{
                holder.txt_count.setVisibility(View.INVISIBLE);
                holder.lin_count.setVisibility(View.INVISIBLE);
                holder.rel_item.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

        }
        // Sponsored rows bind only the title and the image, both taken from the fields filled by
        // the Amazon callback.
        if(holder.Holderid == TYPE_PUB) {
            final Ads a = adsList.get(position);
            holder.txt_ads_title.setText(a.getTitle());
            MyApps.imageLoader.displayImage(a.getGallery().getImage(), holder.img_ads);
            holder.rel_ads_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sponsored clicks are also reported with TYPE_ITEM, so the listener
                    // distinguishes them only through the Ads entry.
                    mItemClickListener.onItemClick(view, TYPE_ITEM, a);
                }
            });
        }
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return adsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int answer;

        // Viewtypes 1 and 3 map to themselves and any other value maps to 2, e.g. an entry with
        // viewtype 7 reports 2.
        switch (adsList.get(position).getViewtype()){
            case TYPE_ITEM : {answer = TYPE_ITEM; break;}
            case TYPE_PUB : {answer = TYPE_PUB; break;}
            default : {answer = 2; break;}
        }

        return answer;
    }
	
    public interface OnItemClickListener {
        public void onItemClick(View view, int viewtype, Ads ads);
    }
}
