/*
 * Lets the user pick a location on a map and returns its address and coordinates to the caller.
 * The caller's extras choose the category and object type, which set the heading text and the
 * marker image. Three paths set the location: the first location fix (camera and address only),
 * the "my position" tap, and a result from MapsPosition, opened by the zoom icon or a map tap. The
 * confirm button returns the stored message, latitude and longitude with RESULT_OK. Back returns
 * RESULT_CANCELED.
 */
package smartphone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import application.MyApps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorretor.wim.R;

import common.tools.Constants;
import common.tools.MyGeocoder;
import common.tools.Tools;

public class Position extends AppCompatActivity {

	private LocationManager locationManager;
	private static final long MIN_TIME = 400;
	private static final float MIN_DISTANCE = 1000;
	
	private TextView title_markPosition;
	private TextView txt_valider;
	private TextView txt_address;
	private TextView txt_myPosition;
	
	private ImageView img_zoom;
	
	private Bitmap myMarker;
	
	private GoogleMap mMap;
	
	private Toolbar toolbar;
	
	/**
	 * Set from the caller's extras. They pick the marker list and are forwarded to MapsPosition.
	 */
	private int categoryId;
	private int typeObjectId;
	
	/**
	 * Request code that onActivityResult matches to accept results from MapsPosition.
	 */
	private int POSITION_REQUEST = 4;
	
    /**
     * Address and coordinates held as strings until confirm returns them. They stay null until the
     * "my position" tap or a MapsPosition result sets them.
     */
    private String message;
	private String latitude;
	private String longitude;


	protected void onCreate(Bundle savedInstanceState)	{
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_dialog);
		Intent receivedIntent = getIntent();
		Bundle  extras = receivedIntent.getExtras();
		MyApps.detailPosition=null;
		
		
		if(extras!= null){
		 
			// The unboxing casts require both extras whenever a bundle is present; without a
			// bundle both ids stay 0, which selects the type 0 case below.
			categoryId =(Integer) extras.get("CATEGORYID");
			typeObjectId =(Integer) extras.get("TYPEOBJECTID");
		    
		}
		
		// Must run before the listeners below, because the map click listener is registered on
		// mMap.
		setUpMapIfNeeded();
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		getSupportActionBar().setTitle(getString(R.string.where));
		
		
		txt_valider = (TextView)    findViewById(R.id.id_txt_valider);
		txt_address = (TextView)    findViewById(R.id.id_txt_address);
		txt_myPosition = (TextView)    findViewById(R.id.id_txt_myPosition);
		title_markPosition = (TextView) findViewById(R.id.id_title_markPosition);
		img_zoom = (ImageView) findViewById(R.id.id_img_zoom);
		
	
	  img_zoom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Intent intentZoom = new Intent(Position.this, MapsPosition.class);
				intentZoom.putExtra("CATEGORYID",categoryId);
				intentZoom.putExtra("TYPEOBJECTID",typeObjectId);
				
				startActivityForResult(intentZoom, POSITION_REQUEST);
				overridePendingTransition(R.anim.fade,  R.anim.hold);
			}
		});
		
	CheckBox  checkBox = (CheckBox) findViewById(R.id.checkBox);
	
	// Types 0 and 1 take the marker from categoryList. Type 2 takes it from categoryBureau and
	// hides the check box. Any other value leaves myMarker null.
	switch (typeObjectId) {
	case 0:
		
		title_markPosition.setText(getString(R.string.placeFindMarker));
		myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(categoryId).getMarker());
		break;

	case 1:

		title_markPosition.setText(getString(R.string.placeLostMarker));
		myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(categoryId).getMarker());
		break;

case 2:

		title_markPosition.setText(getString(R.string.placeBureauMarker));
		myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryBureau.get(categoryId).getMarker());
		checkBox.setVisibility(View.INVISIBLE);
		break;
	default:
		break;
	}
	
	txt_valider.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
		
			 Intent intent = new Intent();
			    // Without a prior location choice these extras are null; the first location fix
			    // alone does not fill them.
			    intent.putExtra("ADDRESSE", message);
			    intent.putExtra("LATITUDE", latitude);
			    intent.putExtra("LONGITUDE", longitude);
			    setResult(MainActivity.RESULT_OK, intent);  
			    
				finish();
		}
	});
	
	txt_myPosition.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
		
		// getMyLocation() is null until the map has a fix; the tap then changes nothing.
		try {
			if (mMap.getMyLocation() == null) return;

			// Clears earlier markers so only the current position is marked.
			mMap.clear();

			LatLng currentPosition = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
			
			mMap.addMarker(new MarkerOptions().position(currentPosition)
					.title(currentPosition.toString())
					.icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize, Constants.markerSize))));

			// Zoom level 15, the same level used by the other camera moves in this class.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPosition, 15);
			mMap.animateCamera(cameraUpdate);

		 	MyGeocoder mgp= new MyGeocoder(Position.this,mMap.getMyLocation().getLatitude(),mMap.getMyLocation().getLongitude());
			mgp.getGeocoderAddress(Position.this);
            
		 	// The address joins address line, postal code and locality with single spaces.
		 	String address =mgp.getAddressLine(Position.this) + " " + mgp.getPostalCode(Position.this) + " " + mgp.getLocality(Position.this);
            String latString = String.valueOf(mMap.getMyLocation().getLatitude());
            String longString = String.valueOf(mMap.getMyLocation().getLongitude());
            
            txt_address.setText(address);
            message = address;
            latitude = latString;
            longitude = longString;
            
			} catch (Exception e) {
				// Any failure, such as a geocoder error, is only printed; the earlier address and
				// coordinates remain.
				e.printStackTrace();
    			}
		}
	});
	
		// Tapping the map opens the same MapsPosition picker as the zoom icon instead of placing a
		// marker here.
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {

				Intent intentZoom = new Intent(Position.this, MapsPosition.class);
				intentZoom.putExtra("CATEGORYID",categoryId);
				intentZoom.putExtra("TYPEOBJECTID",typeObjectId);
				
				startActivityForResult(intentZoom, POSITION_REQUEST);
				overridePendingTransition(R.anim.fade,  R.anim.hold);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// getMap can return null while the map is not ready; onResume calls this method again,
			// and the null check stops a second setup.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {

		 // Turns on the map's own location layer, which supplies getMyLocation for the "my
		 // position" tap.
		 mMap.setMyLocationEnabled(true);
		 mMap.setOnMyLocationChangeListener(myLocationChangeListener);
		
	}
	
	private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

		public void onMyLocationChange(Location location) {
			
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(  location.getLatitude(), location.getLongitude()  ), 15);
			mMap.animateCamera(cameraUpdate);
			 
			// Removing itself makes this a one-shot handler: only the first fix moves the camera
			// and fills the address.
			mMap.setOnMyLocationChangeListener(null);

			String latString = String.valueOf(location.getLatitude());
			String longString = String.valueOf(location.getLongitude());
			
	 	    // Only the displayed address is updated here; message, latitude and longitude are not
	 	    // set, so confirming after this alone returns them unset.
	 	    MyGeocoder mgp= new MyGeocoder(Position.this,location.getLatitude(),location.getLongitude());
			mgp.getGeocoderAddress(Position.this);
          
	 	    String address =mgp.getAddressLine(Position.this) + " " + mgp.getPostalCode(Position.this) + " " + mgp.getLocality(Position.this);
            
		    txt_address.setText(address);
	
		}
	};

		
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == POSITION_REQUEST ){
			if(resultCode == RESULT_OK){

				// Reads the same three keys this activity returns to its own caller.
				message = data.getStringExtra("ADDRESSE");
				latitude = data.getStringExtra("LATITUDE");
				longitude = data.getStringExtra("LONGITUDE");
				
				// parseDouble throws if either string is null or not numeric, so a RESULT_OK must
				// carry both coordinates.
				LatLng pos = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
			    // Earlier markers are not cleared on this path, unlike the "my position" tap.
			    mMap.addMarker(new MarkerOptions().position(pos).title(pos.toString())
						   .icon(BitmapDescriptorFactory.fromBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize, Constants.markerSize))));
					
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pos, 15);
					mMap.animateCamera(cameraUpdate);
					
					txt_address.setText(message);
				
	
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first press; held-key repeats do not set the result again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			setResult(MainActivity.RESULT_CANCELED, intent);
			finish();
		}
		// The event still goes to the superclass after finishing.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Every exit, including confirm, Up and Back, plays this slide transition.
	 */
	public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
