/*
 * Shows a spinner of categories, each row holding a marker image and the category's name. getView
 * and getDropDownView both build their row through getCustomView, so the closed spinner and its
 * dropdown look the same.
 */
package common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import application.MyApps;

import com.dorretor.wim.R;

import java.util.ArrayList;

/**
 * The type parameter is named Category and hides common.dal.Category, which is why getCustomView
 * casts to the fully qualified class.
 */
public class SpinnerCategoryAdapter <Category> extends ArrayAdapter<Category> {
 private Context context;
 LayoutInflater inflater;

    private ArrayList<Category> values;
    public SpinnerCategoryAdapter(Context context, int textViewResourceId,
                          ArrayList<Category> values,Activity activity) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
        // The inflater comes from the activity rather than from the context parameter.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView,
    ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * A new category_item row is inflated on every call and convertView is not reused. The marker
     * image loads through the shared imageLoader.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        common.dal.Category cat  = (common.dal.Category) values.get(position);
        View row = inflater.inflate(R.layout.category_item, parent, false);
        ImageView img_icone = (ImageView) row.findViewById(R.id.id_img_icone);
        MyApps.imageLoader.displayImage(cat.getMarker(),img_icone);
        TextView label = (TextView) row.findViewById(R.id.id_txt_category);
        label.setText(cat.getName());

        return row;
    }
}
