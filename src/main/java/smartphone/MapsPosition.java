/*
 * Lets the user pick a location on a map and returns it to the calling activity as an address
 * string plus latitude and longitude strings. onCreate reads the category and object type from the
 * intent to choose the title and marker bitmap, then requests the map. onMapReady centres the
 * camera and wires the listeners. Map taps, the my-location button and the first location fix
 * place a single marker through AddMarker, which reverse-geocodes the point and fills the message,
 * latitude and longitude fields. A confirmed address search places its marker directly, and the
 * Valider view sends the three fields back as the result.
 */
package smartphone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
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
import android.widget.TextView;

import application.MyApps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorretor.wim.R;

import common.tools.Constants;
import common.tools.MyGeocoder;
import common.tools.Tools;

import java.util.List;

public class MapsPosition extends AppCompatActivity implements OnMapReadyCallback{

	private TextView txt_address;
	private TextView txt_valider;
	private EditText edit_address;
	private String txtBase = "";
	/**
	 * message, latitude and longitude hold the currently chosen point as text; they stay null
	 * until a marker is placed or a search is confirmed, and Valider returns whatever they hold.
	 */
	private String message;
	private String latitude;
	private String longitude;
	/**
	 * The geocoded match that the search dialog's Yes button moves to.
	 */
	private Address addBase;
	private int categoryIndex;
	private int typeObjectId;
	/**
	 * The category's marker image, loaded synchronously in onCreate and resized each time a marker
	 * is placed.
	 */
	private Bitmap myMarker;
	/**
	 * A value of 1 selects editing an existing ad, so the map opens on MyApps.ModifyAds instead of
	 * the stored or current position.
	 */
	private int modifAds = 0;
	private String title;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_full_position);

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras!=null) {			
			// CATEGORYID indexes MyApps.categoryList or MyApps.categoryBureau, depending on
			// TYPEOBJECTID.
			categoryIndex = (Integer) extras.get("CATEGORYID");
			typeObjectId = (Integer) extras.get("TYPEOBJECTID");
			// MODIFADS is optional: when it is absent get returns null, unboxing throws, the
			// exception is caught and modifAds keeps its default of 0.
			try {
				modifAds = (Integer) extras.get("MODIFADS");
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		// Types 0 and 1 take the marker from categoryList and type 2 from categoryBureau; any
		// other value leaves title and myMarker null.
		switch (typeObjectId) {
		case 0:
			title = getString(R.string.placeFindMarker);
			myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(categoryIndex).getMarker());
			break;
		case 1:
			title = getString(R.string.placeLostMarker);
			myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(categoryIndex).getMarker());
			break;
		case 2:
			title = getString(R.string.placeBureauMarker);
			myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryBureau.get(categoryIndex).getMarker());
			break;
		}

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
		
		txt_valider = (TextView) findViewById(R.id.id_txt_valider);
		edit_address = (EditText) findViewById(R.id.id_edit_address);
		
		edit_address.setHint(R.string.searchPosition);
		// The flag set here applies from the next time the field gains focus, so the whole text is
		// then selected for replacement.
		edit_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_address.setSelectAllOnFocus(true);
			}
		});
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// getMapAsync calls onMapReady on this activity once the map is available, and all map
		// wiring happens there.
		mapFragment.getMapAsync(this);

	}


	@Override
	public void onMapReady(final GoogleMap map) {
		map.setMyLocationEnabled(true);

		// The starting point is chosen in this order: the ad being edited, then the position
		// stored in MyApps, then the first location fix. A stored coordinate of exactly 0.0 on
		// either axis counts as no stored position.
		if(modifAds == 1) {
			LatLng latLng = new LatLng(MyApps.ModifyAds.getLatitude(), MyApps.ModifyAds.getLongitude());
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
			map.animateCamera(cameraUpdate);

			AddMarker(map, latLng);
		} else if(MyApps.latitude != 0.0 && MyApps.longitude != 0.0) {
			LatLng latLng = new LatLng(MyApps.latitude, MyApps.longitude);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
			map.animateCamera(cameraUpdate);

			AddMarker(map, latLng);
		} else {
			// One-shot: the listener removes itself after the first fix, so later movement of the
			// user does not move the marker.
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
					map.animateCamera(cameraUpdate);

					AddMarker(map, latLng);

					map.setOnMyLocationChangeListener(null);
				}
			});
		}

		map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

			@Override
			public boolean onMyLocationButtonClick() {
				// Before the first fix there is no location to take.
				if (map.getMyLocation() == null) return false;
				// The fix is saved in MyApps, so the next opening of this screen starts there
				// through the stored-position branch.
				MyApps.latitude = map.getMyLocation().getLatitude();
				MyApps.longitude = map.getMyLocation().getLongitude();

				LatLng latLng = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());

				AddMarker(map, latLng);
				// Returning false keeps the map's default behaviour of moving the camera to the
				// user's location.
				return false;
			}

		});

		edit_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// This field belongs to the listener, not the activity, and carries the text of the
			// last match into the dialog; before any successful search it is null.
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
						// Each pass overwrites addBase and address, so only the last match in the
						// list is offered. An empty list skips the loop and leaves both as an
						// earlier search set them.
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
								new ContextThemeWrapper(MapsPosition.this, 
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
								// The Yes handler adds its marker directly instead of calling
								// AddMarker, so message becomes the formatted search match rather
								// than a reverse-geocoded address, and the edit field keeps the
								// typed text.
								map.clear();
								LatLng latLng = new LatLng(addBase.getLatitude(), addBase.getLongitude());
								CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15f);
								map.addMarker(new MarkerOptions().position(latLng).title(latLng.toString()).icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker,Constants.markerSize,Constants.markerSize))));
								map.animateCamera(cameraUpdate);
								String latString=String.valueOf(latLng.latitude);
								String longString=String.valueOf(latLng.longitude);
								message=address;
								latitude=latString;
								longitude=longString;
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
								new ContextThemeWrapper(MapsPosition.this, 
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
		

		map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng point)
			{
				// A tap replaces the marker, the displayed address and the stored coordinates with
				// the tapped point.
				AddMarker(map, point);
			}
		});
		
		txt_valider.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The result carries whatever the three fields hold, which is null if no point has
				// been chosen yet.
				Intent intent=new Intent();
				intent.putExtra("ADDRESSE",message);
				intent.putExtra("LATITUDE",latitude);
				intent.putExtra("LONGITUDE",longitude);

				setResult(RESULT_OK, intent);
				finish();

				
			}
		});

	}
	
	/**
	 * Keeps exactly one marker on the map, because clear removes every earlier marker before the
	 * new one is added. The point is then reverse-geocoded through MyGeocoder and formatted as
	 * address line, postal code and locality. For example, line L, postal code P and locality C
	 * give "L P C", while a locality equal to L ignoring case gives "L P ".
	 */
	private void AddMarker(GoogleMap map, LatLng latLng){
		map.clear();
		
		map.addMarker(new MarkerOptions().position(latLng).title(latLng.toString()).icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker,Constants.markerSize,Constants.markerSize))));
		
		MyGeocoder mgp=new MyGeocoder(MapsPosition.this,latLng.latitude,latLng.longitude);
		mgp.getGeocoderAddress(MapsPosition.this);
		
		StringBuilder sb = new StringBuilder();
		
		if (mgp.getAddressLine(getApplicationContext()) != null)
			sb.append(mgp.getAddressLine(getApplicationContext())+" ");
		if (mgp.getPostalCode(getApplicationContext()) != null)
			sb.append(mgp.getPostalCode(getApplicationContext())+" ");
		if (mgp.getLocality(MapsPosition.this) != null && !mgp.getLocality(getApplicationContext()).equalsIgnoreCase(mgp.getAddressLine(getApplicationContext())))
			sb.append(mgp.getLocality(getApplicationContext()));
		
		// The formatted text is shown in the search field and stored as message. Coordinates are
		// kept as String.valueOf text, so 45.5 becomes "45.5".
		edit_address.setText(sb.toString());
		String latString=String.valueOf(latLng.latitude);
		String longString=String.valueOf(latLng.longitude);
		message=sb.toString();
		latitude=latString;
		longitude=longString;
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
	    // Valider and the home arrow both end here, so the fade transition and the bitmap release
	    // apply to each of them.
	    super.finish();
	    overridePendingTransition(R.anim.fade, R.anim.hold);
	    if (myMarker != null) myMarker.recycle(); // Libérer la mémoire
	}

}
