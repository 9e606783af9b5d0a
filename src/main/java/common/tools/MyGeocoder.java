package common.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Android's Geocoder, synchronously: an address searched by its name, or the address at the point
 * given to the constructor.
 */
public class MyGeocoder {
	private double latitude, longitude;
	private Address address;

	public MyGeocoder(Context context) {
	}

	public MyGeocoder(Context context, double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Up to five matches, or null when nothing matches or the lookup fails.
	 */
	public List<Address> getGeocoderAddressByAddressName(Context context, String name) {
		try {
			List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocationName(name, 5);
			return list == null || list.isEmpty() ? null : list;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Looks up the constructor's point; the getters below read the result, null when none.
	 */
	public Address getGeocoderAddress(Context context) {
		try {
			List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (list != null && !list.isEmpty())
				address = list.get(0);
		} catch (IOException e) {
			MyLog.Write("MyGeocoder", e.getMessage());
		}
		return address;
	}

	public String getAddressLine(Context context) {
		return address == null ? null : address.getAddressLine(0);
	}

	public String getPostalCode(Context context) {
		return address == null ? null : address.getPostalCode();
	}

	public String getLocality(Context context) {
		return address == null ? null : address.getLocality();
	}
}
