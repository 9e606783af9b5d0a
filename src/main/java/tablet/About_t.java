/*
 * Builds an about screen for MainActivity_t. On creation it sends a screen view to the
 * application's analytics tracker, and on resume it reports its section number to the host
 * activity. Its view shows a randomly chosen header image and the app's version name, and a tap on
 * the terms text opens a web page. The casts require the application to be MyApps and the host
 * activity to be MainActivity_t.
 */
package tablet;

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

import application.MyApps;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorretor.wim.R;

import java.util.Random;

public class About_t  extends Fragment {

    public static About_t newInstance(int sectionNumber) {
        About_t fragment = new About_t();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into the host's options menu callbacks.
        setHasOptionsMenu(true);

        // Throws ClassCastException unless the application class is MyApps.
        MyApps app = (MyApps)getActivity().getApplication();
        Tracker mTracker = app.getDefaultTracker();
        mTracker.setScreenName("About_t");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        // Reports section 8 to the host each time the fragment becomes visible again.
        super.onResume();
        ((MainActivity_t) getActivity()).onSectionAttached(8);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_t, container, false);

        Random random = new Random();
        // nextInt(5) yields 0 to 4, so rand lies between 1 and 5; for example, 2 becomes 3 and
        // selects the third image.
        int rand = random.nextInt(5) + 1;

        KenBurnsView parallaxImage = (KenBurnsView)view.findViewById(R.id.id_img_parallax);
        switch (rand) {
            case 1:
                parallaxImage.setImageResource(R.drawable.parallax_land_1);
                break;
            case 2:
                parallaxImage.setImageResource(R.drawable.parallax_land_2);
                break;
            case 3:
                parallaxImage.setImageResource(R.drawable.parallax_land_3);
                break;
            case 4:
                parallaxImage.setImageResource(R.drawable.parallax_land_4);
                break;
        }

        // VERSION
        TextView txt_version = (TextView)view.findViewById(R.id.id_txt_version);
        try {
            // Looks up this app's own package; if the lookup throws, the version text keeps
            // whatever the layout set.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            String versionName = pInfo.versionName;
            txt_version.setText("VERSION : "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView txt_cgu = (TextView)view.findViewById(R.id.id_txt_cgu);
        txt_cgu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.app-terms.example/cgu.html";
                // ACTION_VIEW with an http URI lets the system pick an app that handles web links;
                // startActivity throws if none exists.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        return view;
    }
}
