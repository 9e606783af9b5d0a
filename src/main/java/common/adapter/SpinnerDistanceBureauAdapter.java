/*
 * Builds spinner rows for a list of Distance values, each showing the distance followed by the km
 * string resource. getView and getDropDownView both go through getCustomView, so the selected item
 * and the dropdown rows look the same.
 */
package common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorretor.wim.R;

import common.dal.Distance;

import java.util.ArrayList;

/**
 * The type parameter named distance stands for the element type, and getCustomView casts each
 * element to Distance.
 */
public class SpinnerDistanceBureauAdapter<distance> extends ArrayAdapter<distance> {
	private Context context;
	private Activity activity;
	LayoutInflater inflater;

	private ArrayList<distance> values;
	public SpinnerDistanceBureauAdapter(Context context, int textViewResourceId,
			ArrayList<distance> values, Activity activity) {
		super(context, textViewResourceId, values);
		this.context = context;
		this.values = values;
		this.activity = activity;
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
	 * A new distance_spinner_bureau_item row is inflated on each call. The label joins
	 * getDistance() and the R.string.km text with no separator added between them.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		Distance cat  = (Distance) values.get(position);
		View row = inflater.inflate(R.layout.distance_spinner_bureau_item, parent, false);      
		TextView label = (TextView) row.findViewById(R.id.id_txt_distance);
		label.setText(cat.getDistance() +  activity.getString(R.string.km));

		return row;
	}
}
