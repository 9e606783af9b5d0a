/*
 * Tests for posting lost and found ads through the phone forms, plus helpers that the tablet tests
 * reuse. A form is opened from the start screen's choice and filled through its spinner, text
 * fields, date dialog, place map and two photo slots. postAndList then sends it, relaunches
 * MainActivity and reads the new ad back from MyApps.globalList, fetching its picture URLs. Other
 * tests cover the validation dialog, the category spinner's row count when a form is opened again,
 * and how photo slots fill and empty.
 */
package smartphone;

import static com.dorretor.wim.Env.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import application.MyApps;

import com.dorretor.wim.Accueil;
import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;

import common.dal.Ads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class WriteAdsTest {

    /**
     * Sets the text directly with setText and no key events.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the form from the start screen's choice. */
    static Activity openForm(int choice, Class<? extends Activity> form) throws Exception {
        Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
        // The click waits until MyApps.categoryList has entries, so the form it opens has
        // categories to list.
        Env.waitFor(() -> !MyApps.categoryList.isEmpty());
        accueil.findViewById(choice).performClick();
        // The form is built from the very intent that Accueil started, so any extras it carries
        // reach the form.
        return Robolectric.buildActivity(form, Env.next(accueil, form)).setup().get();
    }

    /** The place field opens the fixed-pin map, whose "valider" hands back the centre's address. */
    public static void choosePlace(Activity form) throws Exception {
        form.findViewById(R.id.id_edit_position).performClick();
        // Env.next takes the intent the form started for MapsPositionFix; the same intent is
        // passed back with the result further down.
        Intent request = Env.next(form, MapsPositionFix.class);
        MapsPositionFix maps = Robolectric.buildActivity(MapsPositionFix.class, request).setup().get();
        Env.moveTo(Env.LAT, Env.LNG);
        EditText address = (EditText) maps.findViewById(R.id.id_edit_address);
        // Moving the location to LAT, LNG makes the map fill its address field; clicking "valider"
        // before the address appears would hand back a different address.
        Env.waitFor(() -> address.getText().toString().equals("10 rue de Rivoli 75001 Paris"));
        maps.findViewById(R.id.id_txt_valider).performClick();
        // The form and the map are built separately, so the map's result code and intent are
        // handed to the form by hand through receiveResult.
        shadowOf(form).receiveResult(request, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
    }

    /** A picture from the gallery, through the slot's dialog. */
    public static void pickPhoto(Activity form, int slot) throws Exception {
        form.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_txt_choosePhoto).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The file is named after the slot id; picking twice for the same slot overwrites the same
        // file.
        File file = new File(form.getCacheDir(), "gallery_" + slot + ".png");
        write(file);
        // The picked picture comes back as a file URI in the result's data, as a gallery pick
        // would return it.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A picture from the camera, through Capture. */
    public static void takePhoto(Activity form, int slot) throws Exception {
        form.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_txt_takePhoto).performClick();
        Intent request = Env.next(form, Capture.class);
        Capture capture = Robolectric.buildActivity(Capture.class, request).setup().get();
        Intent camera = shadowOf(capture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The PNG is written at MyApps.pictureFile's path before the camera result arrives, and
        // the result carries null data, so Capture has to find the picture through that path.
        write(new File(MyApps.pictureFile.getPath()));
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        // Capture is expected to finish on its own once the camera returns; its result is then
        // forwarded to the form.
        assertTrue(capture.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    public static void write(File file) throws Exception {
        // Creates any missing parent directories so that the cache or picture path can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(Env.png());
        out.close();
    }

    /**
     * Fills every field the form checks: category position 2, title, the date dialog's default
     * date, a description, a pseudo and matching emails. It then adds the place and two photos,
     * slot 1 from the gallery and slot 2 from the camera.
     */
    static void fill(Activity form, String title) throws Exception {
        ((Spinner) form.findViewById(R.id.id_spinner_category)).setSelection(2);
        type(form, R.id.id_edit_title, title);
        form.findViewById(R.id.id_rel_selectionDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(form, R.id.id_edit_description, "Noir, avec une coque bleue");
        type(form, R.id.id_edit_pseudo, "Léa");
        type(form, R.id.id_edit_email, "lea@example.com");
        type(form, R.id.id_edit_confirm_email, "lea@example.com");
        choosePlace(form);
        pickPhoto(form, R.id.id_rel_photo1);
        takePhoto(form, R.id.id_rel_photo2);
    }

    /** Sends the form, waits for the success dialog, and reads the new ad back from the list of its kind. */
    static Ads postAndList(Activity form, int success, int drawerRow, String title) throws Exception {
        Env.postForm(form, success);
        MainActivity main = Env.launch();
        main.SelectItem(drawerRow);
        Env.idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.cardList);
        Env.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The ad is read from MyApps.globalList rather than from the row views, so its address and
        // picture URLs can be checked directly.
        Ads ad = MyApps.globalList.get(0);
        assertEquals(title, ad.getTitle());
        assertEquals("10 rue de Rivoli 75001 Paris", ad.getAddress());
        // Both stored pictures must be downloadable and decode as bitmaps; the third picture is
        // expected to be the empty string because only two slots were used.
        for (String url : new String[] {ad.getGallery().getImage(), ad.getGallery().getImage2()}) {
            InputStream in = new URL(url).openStream();
            assertNotNull(BitmapFactory.decodeStream(in));
            in.close();
        }
        assertEquals("", ad.getGallery().getImage3());
        return ad;
    }

    @Test
    public void postLostAdWithPlaceAndTwoPhotos() throws Exception {
        Env.start();
        Activity form = openForm(R.id.id_lin_lost, WriteLostAds.class);
        fill(form, "Téléphone perdu");
        Ads ad = postAndList(form, R.string.successLostPost, 2, "Téléphone perdu");
        // Spinner position 2 comes back as category id 2; this lost ad is expected to have
        // binValue 3.
        assertEquals(3, ad.getBinValue());
        assertEquals(2, ad.getIdCategory());
    }

    @Test
    public void postFoundAdWithPlaceAndTwoPhotos() throws Exception {
        Env.start();
        Activity form = openForm(R.id.id_lin_find, WriteFindAds.class);
        fill(form, "Téléphone trouvé");
        // The found form gives binValue 5, where the lost form gave 3.
        assertEquals(5, postAndList(form, R.string.successFindPost, 1, "Téléphone trouvé").getBinValue());
    }

    @Test
    public void emptyTitleAndDifferentEmailsShowBothMessages() throws Exception {
        Env.start();
        Activity form = openForm(R.id.id_lin_lost, WriteLostAds.class);
        ((Spinner) form.findViewById(R.id.id_spinner_category)).setSelection(1);
        type(form, R.id.id_edit_email, "lea@example.com");
        type(form, R.id.id_edit_confirm_email, "lea@exemple.com");
        form.findViewById(R.id.id_btn_post).performClick();
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains(form.getString(R.string.dialogChooseTitle)));
        assertTrue(message.contains(form.getString(R.string.dialogEmailDifferent)));
        assertFalse(message.contains(form.getString(R.string.dialogChooseCategory)));
    }

    @Test
    public void aFormOpenedAgainListsTheChoiceOnce() throws Exception {
        Env.start();
        // The row count is taken from the first form; WriteFindAds is then built directly, without
        // Accueil, and must show the same count, so opening a form again must not add the
        // categories a second time.
        int rows = ((Spinner) openForm(R.id.id_lin_lost, WriteLostAds.class).findViewById(R.id.id_spinner_category)).getCount();
        Activity again = Robolectric.buildActivity(WriteFindAds.class).setup().get();
        assertEquals(rows, ((Spinner) again.findViewById(R.id.id_spinner_category)).getCount());
        // The entry at index 1 of the shared category list must have a non-zero id.
        assertNotEquals(0, MyApps.categoryList.get(1).getIdCategory());
    }

    @Test
    public void aPickedPhotoTakesTheLowestEmptySlotAndTappingRemovesIt() throws Exception {
        Env.start();
        Activity form = openForm(R.id.id_lin_lost, WriteLostAds.class);
        // Tapping slot 3 on an empty form fills result slot 1, and the second pick fills result
        // slot 2: each picture goes to the lowest empty result slot.
        pickPhoto(form, R.id.id_rel_photo3);
        assertEquals(View.VISIBLE, form.findViewById(R.id.id_rel_result_photo1).getVisibility());
        pickPhoto(form, R.id.id_rel_photo3);
        assertEquals(View.VISIBLE, form.findViewById(R.id.id_rel_result_photo2).getVisibility());
        // Removing picture 1 leaves one picture, which is then shown in slot 1 while slot 2 is
        // hidden.
        form.findViewById(R.id.id_rel_result_photo1).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.id_rel_result_photo1).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.id_rel_result_photo2).getVisibility());
    }
}
