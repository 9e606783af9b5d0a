/*
 * Builds the start screen. It first checks for Play Services and location, then sends a "Param"
 * request carrying the device language and a phone id. When that request returns, it compares
 * MyApps.versionCode with the installed version code, and on any difference it shows a dialog that
 * either opens the store page or closes the app. Without a network, it shows a dialog whose only
 * button closes the screen. It then picks one of five background images for the device class and
 * cycles the title through five strings. Three tap targets open the find form, the lost form or
 * the main list, each in a tablet or phone variant.
 */
package com.dorretor.wim;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.flaviofaria.kenburnsview.KenBurnsView;

import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.FadeViewAnimator;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import smartphone.MainActivity;
import smartphone.WriteFindAds;
import smartphone.WriteLostAds;

import tablet.MainActivity_t;
import tablet.WriteFindAds_t;
import tablet.WriteLostAds_t;

@SuppressWarnings("deprecation")
public class Accueil extends Activity  {

	/**
	 * Title view handed to the fade animator at the end of onCreate.
	 */
	private TextView txt_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accueil);

	        // A permit-all thread policy stops StrictMode from flagging the disk and network calls
	        // made on the main thread, such as the file read below.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);

		// Comes from a resource boolean, so its value is chosen by resource qualifiers. It decides
		// both the image set and which activity classes the three listeners open.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet) {
			System.out.println("this is a tablet!");

		} else {
			System.out.println("this is not a tablet!");
		}

		// finish() only asks for the activity to close, so the rest of onCreate still runs after
		// the toast.
		if (Tools.checkPlayServices(this)) {
			if (!Tools.IsLocalisationEnable(getApplicationContext()))
				Tools.ShowSettingsAlert(this);
		} else {
			Toast.makeText(getApplicationContext(),
					"This device is not supported. You need install Google Play Service.", Toast.LENGTH_LONG).show();
			finish();
		}

		// The payload holds "Language", for example "fr", and "PhoneId". PhoneId is left out only
		// if NumberFormatException is thrown below.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Language", Locale.getDefault().getLanguage());

			try {
				// An empty result means no id is stored in the file whose name is the Base64 form
				// of "phoneId".
				MyApps.phoneId = Tools.ReadFileAsString(getApplicationContext(), Tools.Base64Encode("phoneId"));
				if (MyApps.phoneId.equals("")) {
					// Falls back to the system ANDROID_ID. If that is empty too, the literal
					// "GetCode" is sent instead of an id.
					MyApps.phoneId = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
					if (MyApps.phoneId.equals(""))
						jsonObject.put("PhoneId", "GetCode");
					else
						jsonObject.put("PhoneId", MyApps.phoneId);
				} else {
					jsonObject.put("PhoneId", MyApps.phoneId);
				}
			} catch (NumberFormatException ex) {
				MyLog.Write("PrefFile", "phoneId doesn't exist");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}


		// if network connexion
		if (Tools.IsNetworkConnected(getApplicationContext())) {
			// LinkedHashMap keeps "action" ahead of "data" in iteration order.
			Map<String, String> nameValuePairs = new LinkedHashMap<>();
			nameValuePairs.put("action", "Param");
			nameValuePairs.put("data", jsonObject.toString());

			// The last arguments are the server URL string, the parameters, this activity and the
			// "Param" tag. The error callbacks only log, so a failed request leaves the screen
			// usable.
			CommonTask mytest = new CommonTask(new I_CommonTask() {

				@Override
				public void doPreExecute() {
					MyLog.Write("RecycleList", "doPreExecute GetAdsList");
				}

				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("RecycleList : onSystemError", msgError);
				}

				@Override
				public void onCustomError(int numError, String msgError, JSONObject datas) {
					MyLog.Write("RecycleList : onCustomError", msgError);
				}

				@Override
				public void onResult(JSONObject datas) {

					try {
						PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						// The response data is not read. Any mismatch, higher or lower, raises the
						// dialog. Because it cannot be cancelled, the user must pick: "no" closes
						// this screen, and "yes" opens the store page and then closes it.
						if (MyApps.versionCode != pInfo.versionCode) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									new ContextThemeWrapper(Accueil.this, R.style.myDialog));
							alertDialogBuilder.setTitle(R.string.information);
							alertDialogBuilder.setMessage(Accueil.this.getString(R.string.maj)).setCancelable(false).setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											Accueil.this.finish();
										}
									}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									final Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details?id=com.dorretor.wim"));
									Accueil.this.startActivity(intent);
									dialog.cancel();
									Accueil.this.finish();
								}
							});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();

						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}


				}

			}, getString(R.string.url), nameValuePairs, this, "Param");

			// Starts the request. The UI setup below does not wait for onResult.
			mytest.execute();
		} else {
			// Offline path. The dialog cannot be dismissed by back or an outside tap, so OK is the
			// only way out, and it finishes the activity.
			Toast.makeText(this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(Accueil.this, R.style.myDialog));
			// set title
			alertDialogBuilder.setTitle(R.string.information);

			// set dialog message
			alertDialogBuilder.setMessage(R.string.checkNetworkConnexion).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					Accueil.this.finish();
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}

		Random r = new Random();
		// nextInt(5) gives 0 to 4, so random runs from 1 to 5 and one of the five cases always
		// matches. For example, 0 becomes case 1.
		int random = r.nextInt(5) + 1;

		KenBurnsView img1 = (KenBurnsView) findViewById(R.id.image);

		// Tablets use the parallax_land_* set and phones the parralax/parallax_* set, five images
		// each.
		if (isTablet) {
			System.out.println("this is a tablet!");
			switch (random) {
				case 1:
					img1.setImageResource(R.drawable.parallax_land_1);
					break;
				case 2:
					img1.setImageResource(R.drawable.parallax_land_2);
					break;
				case 3:
					img1.setImageResource(R.drawable.parallax_land_3);
					break;
				case 4:
					img1.setImageResource(R.drawable.parallax_land_4);
					break;
				case 5:
					img1.setImageResource(R.drawable.parallax_land_5);
					break;
			}

		} else {
			System.out.println("this is not a tablet!");

			switch (random) {
				case 1:
					img1.setImageResource(R.drawable.parralax);
					break;
				case 2:
					img1.setImageResource(R.drawable.parallax_1);
					break;
				case 3:
					img1.setImageResource(R.drawable.parallax_2);
					break;
				case 4:
					img1.setImageResource(R.drawable.parallax_3);
					break;
				case 5:
					img1.setImageResource(R.drawable.parallax_4);
					break;
			}
		}

		// to set text change
		txt_title = (TextView) findViewById(R.id.id_txt_title);
		// The animator receives the five strings ac0 to ac4 for txt_title.
		new FadeViewAnimator(
				txt_title,
				new String[] { getString(R.string.ac0), getString(R.string.ac1), getString(R.string.ac2), getString(R.string.ac3), getString(R.string.ac4) })
				.startAnimation();

		LinearLayout lin_find = (LinearLayout) findViewById(R.id.id_lin_find);
		// Opens the find form with a push-right transition. Accueil stays on the back stack, so
		// back returns here.
		lin_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isTablet) {
					Intent intent = new Intent(Accueil.this, WriteFindAds_t.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					Intent intent = new Intent(Accueil.this, WriteFindAds.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});

		LinearLayout lin_lost = (LinearLayout) findViewById(R.id.id_lin_lost);
		// Same as the find tile, but opens the lost form with a push-left transition.
		lin_lost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isTablet) {
					Intent intent = new Intent(Accueil.this, WriteLostAds_t.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent(Accueil.this, WriteLostAds.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		TextView txt_list = (TextView) findViewById(R.id.id_txt_list);
		// Opens the main list and then finishes Accueil, so back from the list does not come back
		// to this screen.
		txt_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isTablet) {
					System.out.println("this is a tablet!");
					Intent intent = new Intent(Accueil.this, MainActivity_t.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					finish();
				} else {
					System.out.println("this is not a tablet!");
					Intent intent = new Intent(Accueil.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					finish();
				}
			}
		});

	}
}
