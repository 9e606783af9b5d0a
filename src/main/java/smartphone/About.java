/*
 * Fragment for the about screen. It shows one of five header images picked at random, the
 * installed version name, and a terms link that opens in a browser. Its host must be MainActivity,
 * which onResume tells that section 8 is showing.
 */
package smartphone;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.dorretor.wim.R;

import java.util.Random;

public class About extends Fragment {
	public About() {
	}

	/**
	 * sectionNumber is never read; every call returns a plain new instance.
	 */
	public static About newInstance(int sectionNumber) {

		About fragment = new About();
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).onSectionAttached(8);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, container, false);

		int min = 1;
		int max = 5;

		Random random = new Random();

		// nextInt(5) returns 0 to 4, so i falls between 1 and 5 and every case below can be
		// reached.
		int i = random.nextInt(max - min + 1) + min;

		KenBurnsView img1 = (KenBurnsView) view
				.findViewById(R.id.id_img_parallax);

		switch (i) {
		case 1:
			img1.setImageResource(R.drawable.parralax);
			break;
		case 2:
			img1.setImageResource(R.drawable.parallax_1);
			break;
		case 3:
			img1.setImageResource(R.drawable.parallax_2);
			break;
		case 4:
			img1.setImageResource(R.drawable.parallax_3);
			break;
		case 5:
			img1.setImageResource(R.drawable.parallax_4);
			break;

		default:
			break;
		}

		TextView txt_version = (TextView) view.findViewById(R.id.id_txt_version);

		PackageInfo pInfo;
		int versionCode;
		String versionName;
		try {
			// Flags 0 asks only for basic package data; if the lookup fails, the version text
			// keeps its value from the layout.
			pInfo = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			versionCode = pInfo.versionCode;
			versionName = pInfo.versionName;

			txt_version.setText("VERSION : " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		TextView txt_cgu = (TextView) view.findViewById(R.id.id_txt_cgu);
		txt_cgu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "http://www.app-site.example/cgu.html";
				// ACTION_VIEW with an http URI lets the system choose a browser.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		return view;

	}
}
