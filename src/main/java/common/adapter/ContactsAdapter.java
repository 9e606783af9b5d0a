/*
 * Shows a cursor of contact e-mail rows in a RecyclerView, one row per cursor row, with the
 * display name and address read by column name. swapCursor replaces the cursor, refreshes the
 * whole list and hands back the previous cursor, so closing it is left to the caller. A tap passes
 * that row's name and e-mail to the listener set through SetOnItemClickListener.
 */
package common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorretor.wim.R;

/**
 * One row per contact e-mail of the cursor (name and address); the cursor may be null until the
 * loader delivers it.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {
    private Context context;
    private Cursor cursor;
    private OnItemClickListener mItemClickListener;

    public ContactsAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    /**
     * Shows the new cursor and returns the old one.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // The old cursor is returned unclosed; for example, passing null after a loader reset
        // leaves getItemCount at 0 and hands the caller the old cursor.
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The one shared cursor is moved to the row being bound, and both columns are read right
        // after, before another bind can move it.
        cursor.moveToPosition(position);
        // Columns are looked up by name on every bind, so the cursor must carry the Email
        // display-name and DATA1 columns.
        final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY));
        final String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
        holder.txt_name.setText(name);
        holder.txt_mail.setText(email);
        // The name and e-mail are copied into the listener at bind time, so a tap never reads the
        // cursor, which may have been swapped since.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(v, name, email);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null cursor means no data yet and gives an empty list.
        return cursor == null ? 0 : cursor.getCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name, txt_mail;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txt_name = (TextView) itemLayoutView.findViewById(R.id.id_txt_title);
            txt_mail = (TextView) itemLayoutView.findViewById(R.id.id_txt_mail);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, String displayName, String email);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
