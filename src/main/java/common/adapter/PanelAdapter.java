package common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import application.MyApps;

import com.dorretor.wim.R;

/**
 * Drawer-style list: position 0 is a single header row, and positions 1..n show mNavTitles[0..n-1]
 * with the matching icon.
 */
public class PanelAdapter extends RecyclerView.Adapter<PanelAdapter.ViewHolder>  {

    /**
     * Static, so every PanelAdapter shares one listener, and the static ViewHolder's click
     * handlers can reach it; setting it on any instance replaces it for all.
     */
    private static OnItemClickListener mItemClickListener;

    private String mNavTitles[];
    private int mIcons[];

    private String name;
    private int profile;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_CNX = 2;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        PanelAdapter.mItemClickListener = mItemClickListener;
    }

    /**
     * Holderid records the view type the holder was built for (0 header, 1 item, 2 cnx), which
     * lets onBindViewHolder branch without the position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        int Holderid;

        TextView textView;
        ImageView imageView;
        ImageView profile;
        TextView Name;

        public ViewHolder(View itemView,int ViewType) {
            super(itemView);

            switch (ViewType) {
                case TYPE_ITEM:
                    textView = (TextView) itemView.findViewById(R.id.rowText); // Creating TextView object with the id rowText
                    imageView = (ImageView) itemView.findViewById(R.id.rowIcon); // Creating Menu Icons
                    Holderid = TYPE_ITEM;
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clicks that happen before a listener is set are ignored.
                            if(mItemClickListener != null)
                            mItemClickListener.onItemClick(view,getPosition());
                        }
                    });
                    break;
                case TYPE_CNX:
                    Holderid = TYPE_CNX;
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(mItemClickListener != null)
                            mItemClickListener.onCnxClick(view,getPosition());
                        }
                    });
                    break;

                case TYPE_HEADER:
                    Holderid = TYPE_HEADER;
                    break;

            }
        }
    }


    /**
     * mIcons must be at least as long as Titles, because each item row reads both arrays at the
     * same index.
     */
    public PanelAdapter(String Titles[], int Icons[]) {
        mNavTitles = Titles;
        mIcons = Icons;

    }

    @Override
    public PanelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.panel_header, parent, false); //Inflating the layout

            ViewHolder vhHeader = new ViewHolder(v,viewType); //Creating ViewHolder and passing the object of type view

            return vhHeader;

        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.panel_item, parent, false); //Inflating the layout
            ViewHolder vhItem = new ViewHolder(v,viewType); //Creating ViewHolder and passing the object of type view
            return vhItem;

        }else if (viewType == TYPE_CNX) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.panel_cnx, parent, false); //Inflating the layout

            ViewHolder vhHeader = new ViewHolder(v,viewType); //Creating ViewHolder and passing the object of type view

            return vhHeader;

        }
        // Reached only for view types other than 0, 1 and 2, and getItemViewType never returns
        // one.
        return null;

    }

    @Override
    public void onBindViewHolder(PanelAdapter.ViewHolder holder, int position) {
        if(holder.Holderid == TYPE_ITEM) {
            // Shifted by one for the header, e.g. position 3 shows mNavTitles[2] and mIcons[2].
            holder.textView.setText(mNavTitles[position - 1]); // Setting the Text with the array of our Titles
            holder.imageView.setImageResource(mIcons[position -1]);// Settimg the image with array of our icons
        }
        if(holder.Holderid == TYPE_HEADER){
        }
        if(holder.Holderid == TYPE_CNX){
        }
    }

    // This method returns the number of items present in the list
    @Override
    public int getItemCount() {
        // For example, 5 titles give 6 rows.
        return mNavTitles.length+1; // the number of items in the list will be +1 the titles including the header view.
    }


    @Override
    public int getItemViewType(int position) {
        // The header layout follows the "checkCnx" preference: any non-zero value shows the cnx
        // row, while 0 or a missing key shows the plain header.
        if (isPositionHeader(position)){
            if(MyApps.preferences.getInt("checkCnx",0) != 0)
                return TYPE_CNX;
            else
                return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }


    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
        public void onCnxClick(View view, int position);
    }
}
