/*
 * Shows the settings screen and saves every change as soon as it is made. The two check boxes
 * start from the shared preferences held in MyApps, while the distance spinner starts from a file
 * read through Tools. Each listener writes its value twice: as an int in the preferences and as
 * the string "1", "0" or the spinner index in a file named by the Base64Encode form of the key.
 * Each handler commits the preferences after either branch.
 */
package smartphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class Param extends Fragment {

	/**
	 * Holds the inflated layout, so the listeners' views stay reachable after onCreateView
	 * returns.
	 */
	private View view;

	
	@Override
	public void onResume() {
		// The cast requires the host activity to be a MainActivity; any other host throws
		// ClassCastException.
		super.onResume();
		((MainActivity) getActivity()).onSectionAttached(6);

	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
                             ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.param, container, false);
		final CheckBox check_com = (CheckBox) view.findViewById(R.id.id_check_com);
		final CheckBox check_perso = (CheckBox) view.findViewById(R.id.id_check_perso);
		
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		
		// Both boxes default to 1, so a setting never saved shows as checked.
		int pCheckCom  = MyApps.preferences.getInt("pCheckCom", 1);
		int pCheckPerso = MyApps.preferences.getInt("pCheckPerso", 1);
		// The spinner index comes from the file, not the preferences; parseInt throws
		// NumberFormatException unless the file holds a decimal integer.
		int pSpinnerDistance = Integer.parseInt(Tools.ReadFileAsString(getActivity().getApplicationContext(),Tools.Base64Encode("pSpinnerDistance")));
		
		if(pCheckCom == 1){
			
			check_com.setChecked(true);
			
		}else{
			
			check_com.setChecked(false);
		}
		
		if(pCheckPerso == 1){
			
			check_perso.setChecked(true);
			
		}else{
			
			check_perso.setChecked(false);
		}
		
		 // The entries come from R.array.distance, so the stored index counts positions in that
		 // array.
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.distance, android.R.layout.simple_spinner_item);
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    spinner.setAdapter(adapter);
		    spinner.setSelection(pSpinnerDistance);
		
		check_com.setOnClickListener(new View.OnClickListener() {
    		
    			  @Override
    			  public void onClick(View view) {
    			      if (check_com.isChecked()) {
    			    	  
    			    	  MyApps.prefsEditor.putInt("pCheckCom", 1);
    			    	  // The file receives the same state as text, alongside the preference int
    			    	  // written just above.
    			    	  Tools.WriteStringAsFile(getActivity().getApplicationContext(), "1", Tools.Base64Encode("pCheckCom"));
    			    	 
    			      }else{
    			    	  
    			    	  MyApps.prefsEditor.putInt("pCheckCom", 0);
    			    	  Tools.WriteStringAsFile(getActivity().getApplicationContext(),"0", Tools.Base64Encode("pCheckCom"));
    			      }  
    			      // Commit runs after either branch, so both the 1 and 0 writes reach storage.
    			      MyApps.prefsEditor.commit();
    			  }
    		});
		
		check_perso.setOnClickListener(new View.OnClickListener() {
    		
			  @Override
			  public void onClick(View view) {
			      if (check_perso.isChecked()) {
			    	  
			    	  MyApps.prefsEditor.putInt("pCheckPerso", 1);
			    	  Tools.WriteStringAsFile(getActivity().getApplicationContext(),"1", Tools.Base64Encode("pCheckPerso"));
			    	 
			      }else{
			    	  
			    	  MyApps.prefsEditor.putInt("pCheckPerso", 0);
			    	  Tools.WriteStringAsFile(getActivity().getApplicationContext(), "0", Tools.Base64Encode("pCheckPerso"));
			      }  
			      MyApps.prefsEditor.commit();
			  }
		});
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent,	View itemView, int position, long id) {
				
				MyApps.prefsEditor.putInt("pSpinnerDistance", position);
				Tools.WriteStringAsFile(getActivity().getApplicationContext(), String.valueOf(position), Tools.Base64Encode("pSpinnerDistance"));
				MyApps.prefsEditor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		return view;
	}
}
