package common.my_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts CheckAdsWimService on every broadcast; if the service is already running, Android
 * delivers another start request rather than creating a second instance.
 */
public class MyStartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent service = new Intent(context, CheckAdsWimService.class);
        context.startService(service);
    }
}
