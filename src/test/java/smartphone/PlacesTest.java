/*
 * Checks the place picker screens. picker starts the server, runs Accueil until the categories
 * have loaded, and returns an intent that carries a category id and an object type id.
 * searchFindsNothing is also used by other tests: it searches an unknown place and closes the
 * noFindAddress dialog. The test moves the device, searches for a city, accepts the match and
 * checks the coordinates and address returned.
 */
package smartphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import application.MyApps;

import com.dorretor.wim.Accueil;
import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.PlacesGeocoder;
import com.dorretor.wim.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class PlacesTest {

    static Intent picker(Class<?> screen) throws Exception {
        Env.start();
        Robolectric.buildActivity(Accueil.class).setup();
        // The picker screens need the categories that Accueil loads into MyApps.categoryList, so
        // the intent is only built once that list has entries.
        Env.waitFor(() -> !MyApps.categoryList.isEmpty());
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("CATEGORYID", 1).putExtra("TYPEOBJECTID", 1);
    }

    static GoogleMap map(android.support.v4.app.FragmentActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Searches a place that no geocoder knows: the form says so. */
    public static void searchFindsNothing(android.app.Activity form) {
        EditText address = (EditText) form.findViewById(R.id.id_edit_address);
        address.setText("Atlantide sous la mer");
        // The search action on the keyboard starts the lookup; no geocoder result gives a dialog
        // titled noFindAddress.
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.noFindAddress), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The negative button closes the dialog and leaves the address as typed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void searchedAddressMovesTheFixedPinAndIsReturned() throws Exception {
        MapsPositionFix maps = Robolectric.buildActivity(MapsPositionFix.class, picker(MapsPositionFix.class).putExtra("MODIFADS", 0)).setup().get();
        // Before the first fix the my-location button has nothing to take.
        map(maps).performMyLocationButtonClick();
        // The first device fix fills the address field, by reverse lookup, with the Rivoli
        // address.
        Env.moveTo(Env.LAT, Env.LNG);
        EditText address = (EditText) maps.findViewById(R.id.id_edit_address);
        Env.waitFor(() -> address.getText().toString().equals("10 rue de Rivoli 75001 Paris"));
        searchFindsNothing(maps);
        address.setText("Lyon");
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The match found for "Lyon" is shown in a dialog and waits for confirmation.
        assertEquals("Place Bellecour 69002 Lyon", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting moves the camera to Lyon's latitude, compared exactly because both come from
        // the same constant. The address field is filled again by reverse lookup, which here gives
        // the Rivoli address again.
        Env.waitFor(() -> map(maps).getCameraPosition().target.latitude == PlacesGeocoder.LYON_LAT && address.getText().toString().startsWith("10 rue"));
        maps.findViewById(R.id.id_txt_valider).performClick();
        // The latitude comes back as a string made by String.valueOf, so it equals the constant's
        // Java text.
        assertEquals(String.valueOf(PlacesGeocoder.LYON_LAT), shadowOf(maps).getResultIntent().getStringExtra("LATITUDE"));
        assertEquals("10 rue de Rivoli 75001 Paris", shadowOf(maps).getResultIntent().getStringExtra("ADDRESSE"));
    }
}
