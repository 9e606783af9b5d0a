/*
 * Robolectric tests that drive MainActivity through its drawer rows. The first test changes the
 * check box and spinner on row 5 and checks where each value is stored, then leaves for row 7 and
 * returns to row 5 to see the values shown again. The second test reads row 7's version text and
 * follows its terms link.
 */
package smartphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import application.MyApps;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;

import common.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class SettingsTest {

    @Test
    public void settingsAreKeptForTheServiceAndShownAgain() throws Exception {
        Env.start();
        MainActivity main = Env.launch();
        main.SelectItem(5);
        Env.idle();
        CheckBox com = (CheckBox) main.findViewById(R.id.id_check_com);
        // The box starts checked, so the single click below turns it off; the stored "0" and
        // preference 0 asserted later depend on this starting state.
        assertTrue(com.isChecked());
        com.performClick();
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(2);
        // Laying out the decor view and then idling lets the spinner's new selection be delivered
        // before the stored values are read.
        Env.layout(main.getWindow().getDecorView());
        Env.idle();
        // Each value is expected in a file named by Base64Encode of its key: "0" for the unchecked
        // box and "2" for spinner position 2.
        assertEquals("0", Tools.ReadFileAsString(main, Tools.Base64Encode("pCheckCom")));
        assertEquals("2", Tools.ReadFileAsString(main, Tools.Base64Encode("pSpinnerDistance")));
        // The default 1 differs from the expected 0, so this assertion fails if the key was never
        // written to the preferences.
        assertEquals(0, MyApps.preferences.getInt("pCheckCom", 1));

        // Leaving for row 7 and coming back to row 5 means the checks below read what the screen
        // shows on return, not the widgets edited above; the second box was never touched and is
        // expected checked.
        main.SelectItem(7);
        Env.idle();
        main.SelectItem(5);
        Env.idle();
        assertFalse(((CheckBox) main.findViewById(R.id.id_check_com)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.id_check_perso)).isChecked());
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() throws Exception {
        Env.start();
        MainActivity main = Env.launch();
        main.SelectItem(7);
        Env.idle();
        assertEquals("VERSION : 1.0", ((TextView) main.findViewById(R.id.id_txt_version)).getText().toString());
        main.findViewById(R.id.id_txt_cgu).performClick();
        // Tapping the terms text is expected to start an activity whose data string is the terms
        // page address.
        assertEquals("http://www.app-site.example/cgu.html", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
