/*
 * The same posting flows as the phone tests, run under the sw600dp qualifier, where the form holds
 * its own map. fill sets the place by moving the map through a search, then reuses WriteAdsTest's
 * helpers for the text fields and photos. After Env.postForm, the tests query the backend near
 * Lyon through Env.post and check the listing it returns.
 */
package tablet;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import application.MyApps;

import com.dorretor.wim.Accueil;
import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.PlacesGeocoder;
import com.dorretor.wim.R;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import smartphone.WriteAdsTest;

@RunWith(AppRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletFormsTest {

    /**
     * The generic class parameter lets callers receive WriteLostAds_t or WriteFindAds_t without a
     * cast.
     */
    static <T extends Activity> T openForm(int choice, Class<T> form) throws Exception {
        Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
        Env.waitFor(() -> !MyApps.categoryList.isEmpty());
        accueil.findViewById(choice).performClick();
        return Robolectric.buildActivity(form, Env.next(accueil, form)).setup().get();
    }

    /** Fills the form; the place is the map centre, moved by searching "Lyon" after a search that finds nothing. */
    static void fill(FragmentActivity form, String title) throws Exception {
        Env.moveTo(Env.LAT, Env.LNG);
        EditText address = (EditText) form.findViewById(R.id.id_edit_address);
        // The address field first fills from the map centre at LAT, LNG; the searches below start
        // from that state.
        Env.waitFor(() -> address.getText().toString().equals("10 rue de Rivoli 75001 Paris"));
        smartphone.PlacesTest.searchFindsNothing(form);
        address.setText("Lyon");
        // Sending the search editor action on the address field runs the search for "Lyon"; the
        // dialog's positive button then confirms the result.
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the camera latitude equals PlacesGeocoder.LYON_LAT exactly and the address
        // has been refilled for the new centre.
        Env.waitFor(() -> ((SupportMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
                .getCameraPosition().target.latitude == PlacesGeocoder.LYON_LAT && address.getText().toString().startsWith("10 rue"));

        ((Spinner) form.findViewById(R.id.id_spinner_category)).setSelection(2);
        Env.idle();
        WriteAdsTest.type(form, R.id.id_edit_title, title);
        form.findViewById(R.id.id_rel_selectionDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WriteAdsTest.type(form, R.id.id_edit_description, "Noir");
        WriteAdsTest.type(form, R.id.id_edit_pseudo, "Léa");
        WriteAdsTest.type(form, R.id.id_edit_email, "lea@example.com");
        WriteAdsTest.type(form, R.id.id_edit_confirm_email, "lea@example.com");
        WriteAdsTest.pickPhoto(form, R.id.id_rel_photo1);
        WriteAdsTest.takePhoto(form, R.id.id_rel_photo2);
    }

    @Test
    public void postLostAdPlacedOnTheMapWithTwoPhotos() throws Exception {
        Env.start();
        WriteLostAds_t form = openForm(R.id.id_lin_lost, WriteLostAds_t.class);
        fill(form, "Téléphone perdu");
        Env.postForm(form, R.string.successLostPost);
        // Queries the backend directly near Lyon with binValue 2; the new lost ad is expected as
        // the first ProximityAds entry, with idAds 1, and its second picture as an http URL.
        String listed = Env.post(Env.url(), "action", "Ads", "data", "{\"cas\":\"1\",\"binValue\":2,\"latitude\":" + PlacesGeocoder.LYON_LAT + ",\"longitude\":" + PlacesGeocoder.LYON_LNG + "}");
        assertTrue(listed.contains("\"ProximityAds\":[{\"idAds\":1,\"title\":\"Téléphone perdu\""));
        assertTrue(listed.contains("\"image2\":\"http:"));
    }

    @Test
    public void postFoundAdPlacedOnTheMapWithTwoPhotos() throws Exception {
        Env.start();
        WriteFindAds_t form = openForm(R.id.id_lin_find, WriteFindAds_t.class);
        fill(form, "Téléphone trouvé");
        Env.postForm(form, R.string.successFindPost);
        // The found ad is queried with binValue 4 instead of 2.
        String listed = Env.post(Env.url(), "action", "Ads", "data", "{\"cas\":\"1\",\"binValue\":4,\"latitude\":" + PlacesGeocoder.LYON_LAT + ",\"longitude\":" + PlacesGeocoder.LYON_LNG + "}");
        assertTrue(listed.contains("\"title\":\"Téléphone trouvé\""));
    }

    @Test
    public void missingFieldsShowTheirMessages() throws Exception {
        Env.start();
        WriteLostAds_t form = openForm(R.id.id_lin_lost, WriteLostAds_t.class);
        // Only an invalid email is typed and no category is chosen; since the confirmation field
        // stays empty, all three messages are expected together in one dialog.
        WriteAdsTest.type(form, R.id.id_edit_email, "lea");
        form.findViewById(R.id.id_btn_post).performClick();
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains(form.getString(R.string.dialogChooseCategory)));
        assertTrue(message.contains(form.getString(R.string.dialogEmailNotValide)));
        assertTrue(message.contains(form.getString(R.string.dialogEmailDifferent)));
    }
}
