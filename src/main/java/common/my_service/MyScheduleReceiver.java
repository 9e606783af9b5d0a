package common.my_service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Arms a repeating wake-up alarm that broadcasts to MyStartServiceReceiver, first firing 300
 * seconds from now and then every five minutes.
 */
public class MyScheduleReceiver extends BroadcastReceiver
{
    /**
     * 1000 * 60 * 5 = 300000 ms, the same five minutes as the initial delay.
     */
    private static final long REPEAT_TIME =1000*60*5;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MyStartServiceReceiver.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this receiver, so receiving
        // again re-arms the alarm rather than adding another.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        // start 5 minutes from now
        cal.add(Calendar.SECOND, 300);
        // fetch every 5min
        service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), REPEAT_TIME, pending);
        // This call uses the same PendingIntent, so it replaces the inexact alarm set just above,
        // and the exact repeating schedule is the one left in effect.
        service.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), REPEAT_TIME, pending);
    }
}
