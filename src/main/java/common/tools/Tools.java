/*
 * Static helpers shared across the app. The file helpers read and write UTF-8 text in the app's
 * private storage, and readAll drains a stream into memory for them and for the network code. The
 * state checks ask system services about connectivity, location providers and Play Services, and
 * the picture helpers decode, scale and locate image files. The only state kept is the charset
 * constant.
 */
package common.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Base64;
import android.util.Patterns;

import com.dorretor.wim.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Shared helpers: Base64 text, small private files (settings and cached replies), network and
 * location state, pictures.
 */
public class Tools {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * One line of Base64, so the result can also serve as a file name or part of one.
	 */
	public static String Base64Encode(String text) {
		// NO_WRAP keeps the output on a single line with no trailing newline; for example, "abc"
		// gives "YWJj".
		return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
	}

	/**
	 * The content of the app's private file, or "" when there is none.
	 */
	public static String ReadFileAsString(Context context, String name) {
		// Any IOException, whether the file is missing or a read fails, yields "", so callers
		// cannot tell an empty file from a missing one.
		try {
			FileInputStream in = context.openFileInput(name);
			try {
				return new String(readAll(in), UTF8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	public static void WriteStringAsFile(Context context, String content, String name) {
		try {
			// MODE_PRIVATE replaces any earlier content of the file instead of appending to it.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				out.write(content.getBytes(UTF8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failure is only logged, and the caller gets no signal.
			MyLog.Write("Tools", "cannot write " + name);
		}
	}

	/**
	 * Reads to the end of the stream in 8 KB chunks and does not close it; the caller keeps
	 * ownership of the stream.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public static boolean IsNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean IsLocalisationEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// True when either the GPS or the network provider is on; no other provider is checked.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Offers the location settings when location is off.
	 */
	public static void ShowSettingsAlert(final Activity activity) {
		// Themed with myDialog; Yes opens the system location settings, and No only closes the
		// dialog.
		new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.myDialog))
				.setTitle(R.string.warning)
				.setMessage(R.string.locationOff)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	public static boolean checkPlayServices(Activity activity) {
		// Only SUCCESS counts; any other status, even one the user could resolve, gives false.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
	}

	public static boolean isEmailValid(String email) {
		// A null email throws, because the matcher needs a string.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static Bitmap resizeMapIcons(Bitmap bitmap, int width, int height) {
		// Scales to exactly width by height, ignoring the aspect ratio, without filtering.
		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}

	/**
	 * Decodes the picture file at 1/sampleSize of its size.
	 */
	public static Bitmap GetBitMap(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder rounds sampleSize down to a power of two; 4 gives a quarter of each side, or
		// 1/16 of the pixels, and an unreadable file gives null.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The file path behind a picked picture: MediaStore's DATA column, or the Uri's own path when no
	 * provider answers.
	 */
	public static String getPath(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return uri.getPath();
		try {
			// An empty cursor also falls back to the Uri's own path, and the cursor is closed
			// either way.
			return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
		} finally {
			cursor.close();
		}
	}
}
