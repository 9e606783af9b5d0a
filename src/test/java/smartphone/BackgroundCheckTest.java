/*
 * Tests the background check. The boot broadcast arms an alarm that starts CheckAdsWimService, the
 * main screen starts it too, and the service follows the device only while it lives. New ads near
 * a position become notifications that open screens. checkAt creates the service before moving the
 * device, so the service's own location listener gets the position. tap replays a notification's
 * saved intent as a fresh MainActivity.
 */
package smartphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import application.MyApps;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;

import common.my_service.CheckAdsWimService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(AppRunner.class)
public class BackgroundCheckTest {

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The service as the system runs it, told of a new device position. */
    static void checkAt(double lat, double lng) throws Exception {
        // create runs onCreate, which registers the location listener; the idle lets that
        // registration finish before the move.
        Robolectric.buildService(CheckAdsWimService.class).create();
        Env.idle();
        Env.moveTo(lat, lng);
    }

    /** What a tap on the notification opens, at the device's first fix. */
    static MainActivity tap(Notification notification) {
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The main screen acts on its first fix, so one is given right after setup.
        Env.moveTo(Env.LAT, Env.LNG);
        return main;
    }

    @Test
    public void bootArmsTheAlarmThatStartsTheService() throws Exception {
        Env.start();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Env.idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the alarm's PendingIntent by hand, as the system would when the alarm comes due.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Env.idle();
        assertEquals(CheckAdsWimService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aStoppedServiceNoLongerFollowsTheDevice() throws Exception {
        Env.start();
        ServiceController<CheckAdsWimService> service = Robolectric.buildService(CheckAdsWimService.class).create();
        Env.idle();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // There is exactly one GPS listener while the service lives and none after destroy.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        service.destroy();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void theMainScreenStartsTheService() throws Exception {
        Env.start();
        Env.launch();
        assertEquals(CheckAdsWimService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void oneNewLostAdNearbyIsNotifiedOnceAndOpens() throws Exception {
        Env.start();
        Env.launch();
        // The ad is posted after launch, so it is new to the check. It sits 0.01 degree north,
        // about 1.1 km away.
        Env.postAd(2, "Sac à dos", 4, Env.LAT + 0.01, Env.LNG, "Jean", "jean@example.com", "p2");
        checkAt(Env.LAT, Env.LNG);
        Env.waitFor(() -> shadowOf(notifications()).size() == 1);
        // A single nearby lost ad uses notification id 2222, and its text starts with the poster's
        // pseudo.
        Notification notification = shadowOf(notifications()).getNotification(2222);
        assertEquals("Jean " + RuntimeEnvironment.getApplication().getString(R.string.oneObjectNearPosition), shadowOf(notification).getContentText().toString());

        notifications().cancelAll();
        // A second fix 0.001 degree away, with the ad already notified, must bring no new
        // notification. The sleep gives the request time to answer before the check.
        Env.moveTo(Env.LAT + 0.001, Env.LNG);
        Thread.sleep(500);
        Env.idle();
        assertEquals(0, shadowOf(notifications()).size());

        MainActivity main = tap(notification);
        // The tap goes straight to the ad's detail, with detailAds set to the notified ad.
        Env.next(main, DetailAds.class);
        assertEquals("Sac à dos", MyApps.detailAds.getTitle());
    }

    @Test
    public void severalLostAdsAndAdsLikeMineHaveTheirOwnNotificationsAndScreens() throws Exception {
        Env.start();
        Env.launch();
        // This found ad is posted under device-1, this device's own id. The two lost ads give the
        // shared notification 1111, which opens the lost list, and this ad gives notification
        // 3333, which opens the Code section.
        Env.postAd(4, "Chat trouvé", 6, Env.LAT, Env.LNG, "Léa", "lea@example.com", "device-1");
        Env.postAd(2, "Sac à dos", 4, Env.LAT + 0.01, Env.LNG, "Jean", "jean@example.com", "p2");
        Env.postAd(2, "Chat perdu", 6, Env.LAT + 0.02, Env.LNG, "Marc", "marc@example.com", "p3");
        checkAt(Env.LAT, Env.LNG);
        Env.waitFor(() -> shadowOf(notifications()).size() == 2);
        Notification common = shadowOf(notifications()).getNotification(1111);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.objectNearPosition), shadowOf(common).getContentText().toString());
        MainActivity lost = tap(common);
        Env.idle();
        assertTrue(lost.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AdsLostList);
        MainActivity main = tap(shadowOf(notifications()).getNotification(3333));
        Env.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Code);
    }
}
