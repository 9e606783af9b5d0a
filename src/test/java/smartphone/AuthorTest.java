/*
 * Tests two author actions on an ad's detail: reporting the ad and contacting its author.
 * contactTheAuthor is shared setup. It posts one lost ad, opens its detail through
 * DetailAdsTest.openFirstAd, opens the Contact form from the contact button and types the name and
 * both e-mails, leaving the message to each test.
 */
package smartphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

@RunWith(AppRunner.class)
public class AuthorTest {

    @Test
    public void reportAsksThenTheAdCarriesItsWarning() throws Exception {
        Env.start();
        Env.postAd(2, "Clés", 1, Env.LAT, Env.LNG, "Jean", "jean@example.com", "p2");
        DetailAds detail = DetailAdsTest.openFirstAd(Env.launch());
        Env.idle();
        shadowOf(detail).clickMenuItem(R.id.menu_alert);
        // The report menu item first asks with an AlertDialog, and only its positive button sends
        // the report.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.signalContent), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The report is sent in the background, so the server's lost list is polled until the ad
        // carries warning 1.
        Env.waitFor(() -> Env.lostAds().contains("\"warning\":1"));

        // A fresh launch reloads the ad, and its detail now opens with the warning dialog.
        DetailAds again = DetailAdsTest.openFirstAd(Env.launch());
        assertEquals(again.getString(R.string.signalWarning), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The contact form of a posted ad, opened from its detail, with name and e-mails typed. */
    static Contact contactTheAuthor() throws Exception {
        Env.postAd(2, "Clés", 1, Env.LAT, Env.LNG, "Jean", "jean@example.com", "p2");
        DetailAds detail = DetailAdsTest.openFirstAd(Env.launch());
        detail.findViewById(R.id.id_btn_contact).performClick();
        Contact contact = Robolectric.buildActivity(Contact.class, Env.next(detail, Contact.class)).setup().get();
        WriteAdsTest.type(contact, R.id.id_edit_pseudo, "Marc");
        WriteAdsTest.type(contact, R.id.id_edit_email, "marc@example.com");
        WriteAdsTest.type(contact, R.id.id_edit_confirm_email, "marc@example.com");
        return contact;
    }

    @Test
    public void contactSendsTheMessageToTheAuthor() throws Exception {
        Backend backend = Env.start();
        Contact contact = contactTheAuthor();
        WriteAdsTest.type(contact, R.id.id_edit_message, "J'ai vos clés.");
        Env.postForm(contact, R.string.successMessage);
        // backend.mails records each mail the server sent. Exactly one is expected, addressed to
        // the poster, naming the sender with their address, and ending with the message.
        assertEquals(1, backend.mails().size());
        String mail = backend.mails().get(0);
        assertTrue(mail.startsWith("To: jean@example.com"));
        assertTrue(mail.contains("Marc <marc@example.com>"));
        assertTrue(mail.endsWith("J'ai vos clés."));
    }

    @Test
    public void contactWithoutMessageShowsItsLine() throws Exception {
        Env.start();
        Activity contact = contactTheAuthor();
        // With an empty message the form does not post; it shows one dash-led line per missing
        // field, ending in a newline.
        contact.findViewById(R.id.id_btn_post).performClick();
        assertEquals("- Vous devez fournir un message.\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
