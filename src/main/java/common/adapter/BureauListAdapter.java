/*
 * Binds a list of bureaus to RecyclerView rows in list order. Each row shows the title and
 * address, and its icon is the marker of the MyApps.categoryBureau entry whose id equals the
 * bureau's idCategory. A tap goes to the listener set through SetOnItemClickListener, with the
 * row's position and bureau; taps are dropped while no listener is set. The adapter keeps the
 * caller's list itself, so later changes to that list show once the adapter is notified.
 */
package common.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import application.MyApps;

import com.dorretor.wim.R;

import common.dal.Bureau;
import common.dal.Category;

import java.util.ArrayList;

/**
 * One row per bureau: its category marker, title and address.
 */
public class BureauListAdapter extends RecyclerView.Adapter<BureauListAdapter.ViewHolder> {
    private ArrayList<Bureau> bureauList;
    private OnItemClickListener mItemClickListener;

    /**
     * parentActivity is not kept; only the list reference is stored.
     */
    public BureauListAdapter(Activity parentActivity, ArrayList<Bureau> data) {
        bureauList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bureau_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Bureau bureau = bureauList.get(position);
        holder.txt_title.setText(bureau.getTitle());
        holder.txt_address.setText(bureau.getAddress());
        // Every category whose id matches starts an image load, so if ids repeat, the last match
        // fills the icon; with no match, no image is loaded for this row.
        for (Category cat : MyApps.categoryBureau) {
            if (cat.getIdCategory() == bureau.getIdCategory())
                MyApps.imageLoader.displayImage(cat.getMarker(), holder.img_icone);
        }
        // position and bureau are captured when the row is bound, and a tap reports those values
        // until the row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(v, position, bureau);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bureauList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_address;
        ImageView img_icone;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txt_title = (TextView) itemLayoutView.findViewById(R.id.id_txt_title);
            txt_address = (TextView) itemLayoutView.findViewById(R.id.id_txt_address);
            img_icone = (ImageView) itemLayoutView.findViewById(R.id.id_img_icone);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, Bureau bureau);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
