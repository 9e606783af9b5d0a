/*
 * Checks the start screen: its first title, its three choices, the device id saved once the server
 * setup ends, six categories loaded, no dialog shown, and a different title four seconds later.
 */
package com.dorretor.wim;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import application.MyApps;

import common.tools.Tools;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class AccueilTest {
    @Test
    public void startScreenShowsTitleChoicesAndTakesTheServerSettings() throws Exception {
        Env.start();
        Accueil a = Robolectric.buildActivity(Accueil.class).setup().get();
        assertEquals(a.getString(R.string.ac0), ((TextView) a.findViewById(R.id.id_txt_title)).getText().toString());
        assertNotNull(a.findViewById(R.id.id_lin_find));
        assertNotNull(a.findViewById(R.id.id_lin_lost));
        assertNotNull(a.findViewById(R.id.id_txt_list));
        // Categories come from the backend over real requests, so the main looper is pumped until
        // the list fills.
        Env.waitFor(() -> !MyApps.categoryList.isEmpty());
        assertEquals("device-1", Tools.ReadFileAsString(a, Tools.Base64Encode("phoneId")));
        assertEquals(6, MyApps.categoryList.size());
        assertNull(ShadowDialog.getLatestDialog());
        // Moves the main looper's clock forward four seconds so delayed posts run, after which the
        // title reads ac1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(a.getString(R.string.ac1), ((TextView) a.findViewById(R.id.id_txt_title)).getText().toString());
    }
}
