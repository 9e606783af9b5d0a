/*
 * Tablet settings page: two checkboxes and a distance spinner show the stored values, and every
 * change is written back through save. The checkboxes read the int preferences, which default to 1
 * (checked). The spinner position instead comes from the file named by the Base64-encoded key, so
 * the file and the preferences must stay in step. On each resume the host MainActivity_t is told
 * that section 6 is showing.
 */
package tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import application.MyApps;

import com.dorretor.wim.R;

import common.tools.Tools;

/**
 * Tablet settings, as smartphone.Param: the two notification flags and the distance index, each
 * kept in the preferences and in the file the background service reads.
 */
public class Param_t extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity_t) getActivity()).onSectionAttached(6);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.param, container, false);
		final CheckBox check_com = (CheckBox) view.findViewById(R.id.id_check_com);
		final CheckBox check_perso = (CheckBox) view.findViewById(R.id.id_check_perso);
		Spinner spinner = (Spinner) view.findViewById(R.id.spinner);

		// A missing preference counts as 1, so both boxes start checked on the first run.
		check_com.setChecked(MyApps.preferences.getInt("pCheckCom", 1) == 1);
		check_perso.setChecked(MyApps.preferences.getInt("pCheckPerso", 1) == 1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.distance, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The index is parsed from the file that save writes, not from the preferences; the stored
		// text must be a decimal integer within the distance array.
		spinner.setSelection(Integer.parseInt(Tools.ReadFileAsString(getActivity().getApplicationContext(), Tools.Base64Encode("pSpinnerDistance"))));

		check_com.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This stores 1 when checked and 0 when not, matching the == 1 test used on load.
				save("pCheckCom", check_com.isChecked() ? 1 : 0);
			}
		});
		check_perso.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save("pCheckPerso", check_perso.isChecked() ? 1 : 0);
			}
		});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
				save("pSpinnerDistance", position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return view;
	}

	/**
	 * Commits the preference synchronously, then writes the value's decimal text to the file for
	 * the same key. For example, save("pCheckCom", 0) stores 0 and writes "0".
	 */
	private void save(String key, int value) {
		MyApps.prefsEditor.putInt(key, value);
		MyApps.prefsEditor.commit();
		Tools.WriteStringAsFile(getActivity().getApplicationContext(), String.valueOf(value), Tools.Base64Encode(key));
	}
}
