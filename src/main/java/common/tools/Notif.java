/*
 * Posts the app's three local notifications, each opening the phone or tablet main activity chosen
 * by the isTablet resource. Each method builds its launch intent in the shared static field and
 * wraps it in a PendingIntent. It then posts the notification, using one number as both request
 * code and notification id: 3333 for similar ads, 2222 for a personal ad and 1111 for the general
 * one. Reusing an id replaces the earlier notification of that kind, and FLAG_UPDATE_CURRENT
 * refreshes the extras of an existing PendingIntent.
 */
package common.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.dorretor.wim.R;

import common.dal.Ads;

import smartphone.MainActivity;

import tablet.MainActivity_t;

public class Notif {
	/**
	 * Shared by all three methods and overwritten on each call; it is read only inside the call
	 * that sets it.
	 */
	private static Intent intent;

	public static void NotifSimilary(Context context) {

		boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

		if (isTablet) {
			System.out.println("this is a tablet!");
			intent = new Intent(context, MainActivity_t.class);

		} else {

			System.out.println("this is not a tablet!");
			intent = new Intent(context, MainActivity.class);
		}

		// CLEAR_TOP together with SINGLE_TOP brings back a running main activity instead of
		// stacking a new one, so that activity receives the intent through onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// This extra marks the launch as coming from the similar-ads notification.
		intent.putExtra("NotifSimilarity", 1);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 3333,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// setAutoCancel removes the notification once it is tapped.
		NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(
				context)
				.setContentTitle(context.getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_notif_perso)
				.setContentText(context.getString(R.string.similarityAds))
				.setTicker(context.getString(R.string.findSimilarity))
				.setContentIntent(contentIntent).setAutoCancel(true);

		NotificationManager managertest = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		managertest.notify(3333, builder.build());

	}

	public static void NotifPersonnal(Context context, Ads ads) {

		boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

		if (isTablet) {
			System.out.println("this is a tablet!");
			intent = new Intent(context, MainActivity_t.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		} else {

			System.out.println("this is not a tablet!");
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Only the phone branch adds the NotifPersonnal extra; the tablet activity is started
			// without any marker.
			intent.putExtra("NotifPersonnal", 1);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, 2222,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The text and ticker are built from the ad's pseudo, so ads must not be null.
		NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(
				context)
				.setContentTitle(context.getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_notif_com)
				.setContentText(
						ads.getPseudo() + " "
								+ context.getString(R.string.oneObjectNearPosition))
				.setTicker(
						context.getString(R.string.help) + " "
								+ ads.getPseudo()).setContentIntent(contentIntent)
				.setAutoCancel(true);

		NotificationManager managertest = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		managertest.notify(2222, builder.build());

	}

	public static void NotifCommon(Context context) {

		boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

		if (isTablet) {
			System.out.println("this is a tablet!");
			intent = new Intent(context, MainActivity_t.class);

		} else {

			System.out.println("this is not a tablet!");
			intent = new Intent(context, MainActivity.class);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Unlike the other two methods, this one creates its PendingIntent from the application
		// context.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 1111, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(
				context)
				.setContentTitle(context.getString(R.string.app_name))
				.setSmallIcon(R.drawable.ic_notif_com)
				.setContentText(context.getString(R.string.objectNearPosition))
				.setTicker(context.getString(R.string.lostObject)).setContentIntent(contentIntent)
				.setAutoCancel(true);

		NotificationManager managertest = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		managertest.notify(1111, builder.build());

	}

}
