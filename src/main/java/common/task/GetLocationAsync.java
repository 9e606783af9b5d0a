/*
 * Reverse-geocodes one point on a background thread and reports to an I_GetLoacationTask callback
 * on the main thread. doInBackground runs a single MyGeocoder lookup and builds the text from the
 * parts it found. onPostExecute passes that text to onResult, or the noFindAddress string to
 * onSystemError when no address was found.
 */
package common.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorretor.wim.R;

import common.myInterfaces.I_GetLoacationTask;
import common.tools.MyGeocoder;

/**
 * Finds the address at a point off the main thread, and gives it to the callback on the main
 * thread as "line postal code locality".
 */
public class GetLocationAsync extends AsyncTask<String, Void, String> {
	private final Activity activity;
	private final double latitude, longitude;
	private final I_GetLoacationTask callback;

	public GetLocationAsync(Activity activity, double latitude, double longitude, I_GetLoacationTask callback) {
		this.activity = activity;
		this.latitude = latitude;
		this.longitude = longitude;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		MyGeocoder geocoder = new MyGeocoder(activity, latitude, longitude);
		// This call does the lookup and stores the address; the getters below only read that
		// stored result.
		if (geocoder.getGeocoderAddress(activity) == null)
			return null;
		StringBuilder sb = new StringBuilder();
		if (geocoder.getAddressLine(activity) != null)
			sb.append(geocoder.getAddressLine(activity)).append(" ");
		if (geocoder.getPostalCode(activity) != null)
			sb.append(geocoder.getPostalCode(activity)).append(" ");
		// The locality is skipped when it equals the address line, ignoring case; for example,
		// line "Paris", postal code "75001" and locality "paris" give "Paris 75001".
		if (geocoder.getLocality(activity) != null && !geocoder.getLocality(activity).equalsIgnoreCase(geocoder.getAddressLine(activity)))
			sb.append(geocoder.getLocality(activity));
		// trim drops the trailing space left when the locality is skipped; an address with none of
		// the three parts gives "", which still goes to onResult.
		return sb.toString().trim();
	}

	@Override
	protected void onPostExecute(String address) {
		if (address != null)
			callback.onResult(address);
		else
			callback.onSystemError(activity.getString(R.string.noFindAddress));
	}
}
