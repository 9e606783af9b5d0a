/*
 * Checks the invite flow: the toolbar's invite action opens ContactList, which reads contacts
 * through ContactsContract.AUTHORITY, served here by AddressBook. Tapping a contact asks for
 * confirmation, and the positive answer makes the app send an invitation mail that the Backend
 * from Env.start() records.
 */
package smartphone;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(AppRunner.class)
public class ContactListTest {

    /** The device's address book: two contacts with an e-mail. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes whatever projection the screen asks for, while each row supplies
            // five values. MatrixCursor.addRow throws IllegalArgumentException when a projection
            // has a different column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query returns the same two rows, whatever its uri, selection or sort.
            cursor.addRow(new Object[] {1, "Alice Martin", "alice@example.com", 0, "alice@example.com"});
            cursor.addRow(new Object[] {2, "Bruno Petit", "bruno@example.com", 0, "bruno@example.com"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: it has no MIME type, insert returns no uri, and delete
            // and update report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void tappedContactGetsAnInvitation() throws Exception {
        Backend backend = Env.start();
        // Registering under the contacts authority sends the app's ContentResolver queries to
        // AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        MainActivity main = Env.launch();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns true only when the invite item was found and handled.
        assertTrue(menu.performIdentifierAction(R.id.action_invite, 0));
        ContactList screen = Robolectric.buildActivity(ContactList.class, Env.next(main, ContactList.class)).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        Env.waitFor(() -> list.getAdapter().getItemCount() == 2);
        Env.layout(list);
        // Row 1 is the second provider row, so it carries the second contact's e-mail.
        assertEquals("bruno@example.com", ((TextView) list.getChildAt(1).findViewById(R.id.id_txt_mail)).getText().toString());
        list.getChildAt(1).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog message is the invitefriends string, then the contact's name, then " ?".
        assertEquals(screen.getString(R.string.invitefriends) + " Bruno Petit ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending happens off the main thread, so the test waits for the backend to record one
        // mail.
        Env.waitFor(() -> backend.mails().size() == 1);
        // Only the recipient and the start of the subject are checked.
        assertTrue(backend.mails().get(0).startsWith("To: bruno@example.com\nSubject: Un ami "));
        Env.waitFor(() -> "L'invitation est envoyée.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
