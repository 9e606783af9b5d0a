/*
 * Subscribes to location updates from construction until stopUsingGPS and forwards each fix to a
 * callback. The constructor registers this object with each enabled provider, GPS first and then
 * network, and can deliver a last known fix before it returns. Later fixes come through
 * onLocationChanged on the main looper, and provider status changes are ignored.
 */
package common.tools;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Follows the device location through LocationManager from construction until stopUsingGPS, and
 * hands every fix to the callback on the main thread, starting with the last known one.
 */
public class MyGpsTracker implements LocationListener {

	public interface I_OnConnected {
		void iOnConnected(Location location);
	}

	private final LocationManager locationManager;
	private final I_OnConnected callback;

	public MyGpsTracker(Activity activity, I_OnConnected callback) {
		this.callback = callback;
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				// At most one update per 60000 ms and per 10 m for each provider, delivered on the
				// main looper whichever thread builds the tracker.
				locationManager.requestLocationUpdates(provider, 60000, 10, this, Looper.getMainLooper());
				// The GPS last fix is preferred; the network one is read only when GPS was off or
				// had none.
				if (last == null)
					last = locationManager.getLastKnownLocation(provider);
			}
		}
		// With no stored fix the callback waits for a real update, and with no provider enabled
		// nothing is registered, so it is never called.
		if (last != null)
			callback.iOnConnected(last);
	}

	public void stopUsingGPS() {
		// One call removes this listener from every provider it was registered with.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		callback.iOnConnected(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
