/*
 * Lets the user pick a location by moving the map under a fixed pin, and returns the address and
 * coordinates to the caller. onCreate reads the category and object type from the intent, sets the
 * title and puts the resized marker image into the overlay pin, then requests the map. In
 * onMapReady, each camera change takes the camera target as the chosen point and reverse-geocodes
 * it in the background through GetLocationAsync. The callback fills the address field and the
 * address, latitude and longitude fields. A confirmed search or the first location fix only moves
 * the camera, so those choices also reach the fields through that lookup, and Valider returns
 * them.
 */
package smartphone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.MyApps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dorretor.wim.R;

import common.myInterfaces.I_GetLoacationTask;
import common.task.GetLocationAsync;
import common.tools.Constants;
import common.tools.MyGeocoder;
import common.tools.Tools;

import java.util.List;

public class MapsPositionFix extends AppCompatActivity implements OnMapReadyCallback{

	private TextView txt_valider;
	private EditText edit_address;
	private String txtBase = "";
	/**
	 * Hold the last successful lookup for the camera centre and are what Valider returns; they
	 * stay null until a lookup succeeds.
	 */
	private String address;
	private String latitude;
	private String longitude;
	private Address addBase;
	private int categoryIndex;
	private int typeObjectId;
	private Bitmap myMarker;
	private int modifAds = 0;
	private String title;
	/**
	 * The camera target at the latest camera change, read by the lookup callback when it builds
	 * the coordinates.
	 */
	private LatLng center;
	private Geocoder geocoder;
	private List<Address> addresses;
    /**
     * The pin drawn over the map centre, which marks the chosen point in place of a map marker.
     */
    private LinearLayout markerLayout;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_full_position_fix);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

		txt_valider = (TextView) findViewById(R.id.id_txt_valider);
		edit_address = (EditText) findViewById(R.id.id_edit_address);
        markerLayout = (LinearLayout) findViewById(R.id.locationMarker);
        // The image inside that pin, which receives the category marker below.
        ImageView imgMarker = (ImageView) findViewById(R.id.imageView1);

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras!=null) {
			categoryIndex = (Integer) extras.get("CATEGORYID");
			typeObjectId = (Integer) extras.get("TYPEOBJECTID");
			try {
				// MODIFADS is optional: when it is absent get returns null, unboxing throws, the
				// exception is caught and modifAds stays 0.
				modifAds = (Integer) extras.get("MODIFADS");
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		// Types 0 and 1 take the marker from categoryList and type 2 from categoryBureau; any
		// other value leaves the title null and the pin image unchanged.
		switch (typeObjectId) {
		case 0:
			title = getString(R.string.placeFindMarker);
			myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(categoryIndex).getMarker());
            // The pin shows the marker resized to Constants.markerSize on both sides, the same
            // size MapsPosition uses for its map markers.
            imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker,Constants.markerSize,Constants.markerSize));
			break;
		case 1:
			title = getString(R.string.placeLostMarker);
			myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(categoryIndex).getMarker());
            imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker,Constants.markerSize,Constants.markerSize));
			break;
		case 2:
			title = getString(R.string.placeBureauMarker);
			myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryBureau.get(categoryIndex).getMarker());
            imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker,Constants.markerSize,Constants.markerSize));
			break;
		}
        getSupportActionBar().setTitle(title);


		edit_address.setHint(R.string.searchPosition);
		edit_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning on select-all, then dropping and regaining focus, makes the selection
				// apply to this click and not only to the next focus.
				edit_address.setSelectAllOnFocus(true);
                edit_address.clearFocus();
                edit_address.requestFocus();
			}
		});

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// getMapAsync calls onMapReady on this activity once the map is available.
		mapFragment.getMapAsync(this);

	}


	@Override
	public void onMapReady(final GoogleMap map) {
		map.setMyLocationEnabled(true);

		// The starting points are tried in the same order as in MapsPosition, but only the camera
		// moves. No marker is added, because the pin and the camera-change lookup stand in for it.
		if(modifAds == 1) {
			LatLng latLng = new LatLng(MyApps.ModifyAds.getLatitude(), MyApps.ModifyAds.getLongitude());
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
			map.animateCamera(cameraUpdate);
		} else if(MyApps.latitude != 0.0 && MyApps.longitude != 0.0) {
			LatLng latLng = new LatLng(MyApps.latitude, MyApps.longitude);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
			map.animateCamera(cameraUpdate);
		} else {
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					LatLng latLng = new LatLng((location.getLatitude()), location.getLongitude());
					// The first fix is stored in MyApps, so later openings start from it through
					// the stored-position branch.
					MyApps.latitude = location.getLatitude();
					MyApps.longitude = location.getLongitude();

					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
					map.animateCamera(cameraUpdate);

					// One-shot: the listener removes itself after the first fix.
					map.setOnMyLocationChangeListener(null);
				}
			});
		}

		// Fires after each camera move, including the animations started above and by the search
		// dialog, so each move sets a new chosen point.
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
				center = map.getCameraPosition().target;
				// clear removes any map markers, and the overlay pin is made visible from the
				// first camera change on.
				map.clear();
                markerLayout.setVisibility(View.VISIBLE);
                GetLocationAsync mGetLocationAsync = new GetLocationAsync(MapsPositionFix.this,
                        center.latitude, center.longitude, new I_GetLoacationTask() {

                    @Override
                    public void onSystemError(String msgError) {
                        // On error the message replaces the field text, and address, latitude and
                        // longitude keep their previous values.
                        edit_address.setText(msgError);
                    }

                    @Override
                    public void onResult(String result) {
                        edit_address.setText(result);
                        String latString=String.valueOf(center.latitude);
                        String longString=String.valueOf(center.longitude);
                        // address is read back from the field just set, so it equals result.
                        address=edit_address.getText().toString();
                        latitude=latString;
                        longitude=longString;
                    }
                });
                // The coordinates go in through the constructor, so execute takes an empty
                // argument array.
                mGetLocationAsync.execute(new String[0]);
			}
		});

		map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

			@Override
			public boolean onMyLocationButtonClick() {
				// Before the first fix there is no location to take.
				if (map.getMyLocation() == null) return false;
				// Only stores the fix in MyApps. Returning false lets the map move the camera by
				// default, and the camera-change listener then picks up the new point.
				MyApps.latitude = map.getMyLocation().getLatitude();
				MyApps.longitude = map.getMyLocation().getLongitude();

				return false;
			}

		});

		edit_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// This listener field shadows the activity's address field, so text built from a
			// search match appears in the dialog but is not what Valider returns.
			public String address;
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId==EditorInfo.IME_ACTION_SEARCH) {


					txtBase= edit_address.getText().toString();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 

					MyGeocoder gpstracker = new MyGeocoder(getApplicationContext());

					List<Address> addList =  gpstracker.getGeocoderAddressByAddressName(getApplicationContext(), edit_address.getText().toString());
					if (addList!=null) {
						// Each pass overwrites addBase and address, so only the last match is
						// offered. The locality is left out when it equals the first address line
						// ignoring case, and an empty list leaves both as an earlier search set
						// them.
						for (Address add : addList)
						{
							addBase = add;
							StringBuilder sb = new StringBuilder();

							if (add.getAddressLine(0) != null)
								sb.append(add.getAddressLine(0)+" ");
							if (add.getPostalCode() != null)
								sb.append(add.getPostalCode()+" ");
							if (add.getLocality() != null && !add.getLocality().equalsIgnoreCase(add.getAddressLine(0)) )
								sb.append(add.getLocality());


							address = sb.toString();
						}

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								new ContextThemeWrapper(MapsPositionFix.this,
										R.style.myDialog));
						// set title
						alertDialogBuilder.setTitle(getString(R.string.useAddress));
						// set dialog message
						alertDialogBuilder
								.setMessage(address)
								.setCancelable(false)
								.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
										// Yes only clears the map and moves the camera. The
										// camera-change listener then reverse-geocodes the new
										// centre, and that sets the returned address and
										// coordinates.
										map.clear();
										LatLng latLng = new LatLng(addBase.getLatitude(), addBase.getLongitude());
										CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15f);

										map.animateCamera(cameraUpdate);
									}
								})
								.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();

									}
								});
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();
					}
					else{
						// A null list shows the not-found dialog, whose message is the listener's
						// address field as left by any earlier search.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								new ContextThemeWrapper(MapsPositionFix.this,
										R.style.myDialog));
						// set title
						alertDialogBuilder.setTitle(getString(R.string.noFindAddress));
						// set dialog message
						alertDialogBuilder
								.setMessage(address)
								.setCancelable(false)
								.setNegativeButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
								});
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();
					}

					// Returning true consumes the search action; other editor actions return false
					// and get default handling.
					return true;

				}
				return false;	
			}
		});

        txt_valider.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // If no lookup has succeeded yet, the three extras are null.
                Intent intent=new Intent();
                intent.putExtra("ADDRESSE", address);
                intent.putExtra("LATITUDE", latitude);
                intent.putExtra("LONGITUDE", longitude);

                setResult(RESULT_OK, intent);
                finish();

            }
        });

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        // The toolbar home arrow closes the screen through finish without setting a result.
        case android.R.id.home:
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
	
	@Override
	public void finish() {
	    // Valider and the home arrow both end here, so the transition override and the bitmap
	    // release apply to each of them.
	    super.finish();
	    overridePendingTransition(R.anim.fade, R.anim.hold);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    if (myMarker != null) myMarker.recycle(); // Libérer la mémoire
	}

}
