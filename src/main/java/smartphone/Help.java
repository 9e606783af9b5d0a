/*
 * Shows the help page from the help layout and, on each resume, tells the hosting MainActivity
 * that section 7 is on screen.
 */
package smartphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorretor.wim.R;

/**
 * How the app is used, as a text page.
 */
public class Help extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).onSectionAttached(7);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false for attachToRoot leaves adding the returned view to the container to the
		// fragment manager.
		return inflater.inflate(R.layout.help, container, false);
	}
}
