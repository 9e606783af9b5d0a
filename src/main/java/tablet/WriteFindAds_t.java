/*
 * Builds and posts a found-object ad from a tablet form with a category, title, date, description,
 * name, email, up to three photos and a map location. Panning the map reverse-geocodes its centre
 * into the address field and into the coordinates sent with the ad. Posting runs CheckForm, sends
 * the ad as JSON through CommonTask and, on success, uploads the photos one after another:
 * uploadImage records the slot, encodeImagetoString decodes and Base64-encodes off the main
 * thread, and makeHTTPCall posts and then moves on to the next filled slot. CheckImagePosition
 * keeps the filled slots packed from slot 1 upward, which the upload chain depends on. Fields such
 * as params, encodedString, indexPhoto and prgDialog carry state between these asynchronous steps,
 * so only one upload is in flight at a time.
 */
package tablet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dorretor.wim.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import common.adapter.SpinnerCategoryAdapter;
import common.dal.Ads;
import common.dal.Category;
import common.dal.Gallery;
import common.dal.User;
import common.myInterfaces.I_CommonTask;
import common.myInterfaces.I_GetLoacationTask;
import common.task.CommonTask;
import common.task.GetLocationAsync;
import common.tools.Constants;
import common.tools.MyGeocoder;
import common.tools.MyLog;
import common.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import smartphone.Capture;

/**
 * Implements OnMapReadyCallback so onCreate can pass itself to getMapAsync; every map listener and
 * the address-search handler are only attached once onMapReady runs.
 */
public class WriteFindAds_t  extends  AppCompatActivity implements OnMapReadyCallback
{
	/**
	 * Request codes for the Capture activity, one per photo slot; they are distinct from the
	 * gallery codes 1 to 3 so onActivityResult can tell both the source and the target slot apart.
	 */
	final static private int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1 =100;      
	final static private int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2 =200; 
	final static private int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3 =300;
	
	/**
	 * Map target saved at the latest camera change; the reverse-geocoding callback reads this
	 * field when its lookup returns, so latString and longString take whatever target is current
	 * at that moment.
	 */
	private LatLng center;
	private EditText  edit_title,edit_description,edit_pseudo,edit_email,edit_confirmEmail,edit_address;
	private TextView txt_date,txt_post; 
	private Toolbar toolbar;
	private View view;      
	/**
	 * Key passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	final static int DATE_DIALOG_ID=0;
	/**
	 * Selected date parts; pMonth is zero-based, as Calendar and DatePicker supply it, and
	 * updateDisplay adds 1 when showing it.
	 */
	private int pYear;
	private int pMonth;
	private int pDay;
	/**
	 * Type from the launching intent; 0 and 1 take the marker from MyApps.categoryList, 2 from
	 * MyApps.categoryBureau, and any other value keeps the layout's default marker.
	 */
	private int typeObjectId;
	private String[] mydata1;
	/**
	 * Category index from the intent, read from the list after the placeholder has been put at
	 * index 0.
	 */
	private int j;
	private String title;
	private Spinner mySpinner;
	private Bitmap myMarker;
	private LinearLayout markerLayout; 
	 private ImageView imgMarker;
	 private RelativeLayout rel_photo1,rel_photo2,rel_photo3,rel_result_photo1,rel_result_photo2,rel_result_photo3;
	 private TextView  txt_position;
	 /**
	  * Local paths of the photos in slots 1 to 3; a cleared slot sets its path to "" or null, but
	  * the emptiness test used everywhere is whether fileNameN is null.
	  */
	 private String pathPhoto1,pathPhoto2, pathPhoto3;
	 private String latitude,longitude,address;
	 /**
	  * Slot (1 to 3) currently being uploaded; the upload success handler switches on it to choose
	  * the next slot or to finish.
	  */
	 private int indexPhoto;
	 /**
	  * Coordinates sent with the ad; they are set only when a reverse-geocode of the map centre
	  * returns and stay null before that.
	  */
	 private Double latString,longString;
	 /**
	  * Address text from the last successful reverse-geocode; it starts empty and is what AddAds
	  * sends, not the edit box contents.
	  */
	 private String addresseString="";
	 Bitmap bitmap;
	 /**
	  * Request codes for picking an existing image with ACTION_GET_CONTENT, one per slot.
	  */
	 private int PICK_IMAGE_REQUEST_PHOTO1 = 1,PICK_IMAGE_REQUEST_PHOTO2 = 2,PICK_IMAGE_REQUEST_PHOTO3 = 3;
	 private ProgressDialog prgDialog;
	 /**
	  * Upload parameters shared by every photo upload; each upload puts its filename and image
	  * keys again before the post.
	  */
	 RequestParams params = new RequestParams();
	 /**
	  * encodedString is written by the background encoder and read in its onPostExecute; the
	  * distantFileName fields are the server-side names built in AddAds and reused by the upload
	  * chain.
	  */
	 String encodedString,fileName1,fileName2,fileName3,distantFileName1,distantFileName2,distantFileName3;
	 private  Geocoder geocoder;
	 /**
	  * addBase holds the last address returned by a typed search; the "yes" button of the
	  * confirmation dialog moves the camera to it.
	  */
	 private List<Address> addresses;
	 private Address addBase;
	 /**
	  * 1 when the screen was opened to modify an ad, in which case onMapReady centres on
	  * MyApps.ModifyAds; otherwise it stays 0.
	  */
	 private int modifAds = 0;
	/**
	 * Inflates the layout and wires the form, the category spinner, the photo slots and the date
	 * picker; the map is requested last, so map-dependent wiring happens later in onMapReady.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {        	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_ads_t);
        
        // The map sits inside a ScrollView; a transparent image over it takes touches so that
        // vertical drags move the map instead of scrolling the page.
        final ScrollView mScrollView = (android.widget.ScrollView) findViewById(R.id.scrollView7); //parent scrollview in xml

        ((ImageView) findViewById(R.id.transparent_image))
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On down and move the ScrollView is told not to intercept, and false is
                        // returned so the event continues to the map below; on up the ScrollView
                        // gets interception back.
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Disallow ScrollView to intercept touch events.
                                mScrollView.requestDisallowInterceptTouchEvent(true);
                                // Disable touch on transparent view
                                return false;

                            case MotionEvent.ACTION_UP:
                                // Allow ScrollView to intercept touch events.
                                mScrollView.requestDisallowInterceptTouchEvent(false);
                                return true;

                            case MotionEvent.ACTION_MOVE:
                                mScrollView.requestDisallowInterceptTouchEvent(true);
                                return false;

                            default:
                                return true;
                        }
                    }
                });
        
        
        //Name ApplicationTracker
        Tracker mTracker = ((MyApps)this.getApplication()).getDefaultTracker();
    	// Reports this screen view to the application's analytics tracker.
    	mTracker.setScreenName("WriteFindAds_t");
    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    	
        // One progress dialog is reused for posting, compressing and transferring; it is not
        // cancelable so the user cannot leave mid-chain with a half-posted ad.
        prgDialog = new ProgressDialog(this);                   // Set Progress Dialog Text
        prgDialog.setCancelable(false); 
        

        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);        
        setSupportActionBar(toolbar); 
        // Shows the Up arrow, which onOptionsItemSelected turns into finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
        getSupportActionBar().setDisplayShowTitleEnabled(true);
	    getSupportActionBar().setTitle(getString(R.string.iFindObject));
	    
	    
	    edit_title = (EditText) findViewById(R.id.id_edit_title);
	    edit_description = (EditText) findViewById(R.id.id_edit_description);
	    edit_pseudo = (EditText) findViewById(R.id.id_edit_pseudo);
	    edit_email = (EditText) findViewById(R.id.id_edit_email);
	    edit_confirmEmail = (EditText) findViewById(R.id.id_edit_confirm_email);
	    imgMarker = (ImageView) findViewById(R.id.imageView1);  
	    markerLayout = (LinearLayout) findViewById(R.id.locationMarker);
	    edit_address = (EditText) findViewById(R.id.id_edit_address);
	    
	    
	    txt_date = (TextView) findViewById(R.id.id_txt_date);
	    
	    
	  //Button to post ads  
	    txt_post = (TextView) findViewById(R.id.id_btn_post);
	    // Posting needs a network connection and a valid form; CheckForm shows its own error
	    // dialog, so a failed check simply does nothing more here.
	    txt_post.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view)  {
				if (Tools.IsNetworkConnected(getApplicationContext()))  
				{
					if(CheckForm()) 		
					AddAds();
				}
				else {
					Toast.makeText(WriteFindAds_t.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();	
				}
			}
    	});
	    
	   
	  //set category spinner   
	    mySpinner = (Spinner) findViewById(R.id.id_spinner_category); 
	    // Placeholder entry with id 0 goes at index 0; CheckForm treats spinner position 0 as "no
	    // category chosen".
	    Category initCat = new Category();
	    initCat.setIdCategory(0);
	    initCat.setName(getString(R.string.chooseCategorie));
	    initCat.setMarker(getString(R.string.choosecategoryMarker));
	    
	    ArrayList<Category> initCategoryList = new ArrayList<Category>();
	    initCategoryList.add(initCat);
	    // The shared list is prefixed with the placeholder and then written back to MyApps, so
	    // every later opening starts from a list whose index 0 is already a placeholder.
	    initCategoryList.addAll(MyApps.categoryList);
	    // The placeholder an earlier opening put first is not repeated.
	    if (initCategoryList.size() > 1 && initCategoryList.get(1).getIdCategory() == 0) initCategoryList.remove(1);
	    // Replaces the global list; for example [P, A, B] becomes [P, P, A, B] after the prefix
	    // and then [P, A, B] again after the removal above.
	    MyApps.categoryList = initCategoryList;
	    
	    // The adapter shows MyApps.categoryList, so a spinner position is also an index into that
	    // list, which AddAds relies on to read the category id.
	    mySpinner.setAdapter(new SpinnerCategoryAdapter (WriteFindAds_t.this, R.layout.category_item, MyApps.categoryList,this));  
	    
	    mySpinner.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            InputMethodManager inputManager = (InputMethodManager)
	                    getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Closes the soft keyboard when the spinner is touched; returning false lets the
	            // spinner still open its list.
	            inputManager.hideSoftInputFromWindow(WriteFindAds_t.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            return false;
	        }
	    });
	    
	    mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each selection loads that category's marker image and scales it to the tablet
				// marker size for the centre marker over the map.
				myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(position).getMarker());
		    	imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
	    	
	    });

	    
	   //get ads to modify  
	    Bundle b = getIntent().getExtras();
	    if(b != null) 
	    {    
    	// CATEGORYID and TYPEOBJECTID are read as Integer and unboxed into the fields.
    	j = (Integer) b.get("CATEGORYID");
    	typeObjectId = (Integer) b.get("TYPEOBJECTID");
    	// MODIFADS is optional; when it is absent the cast yields null, unboxing throws, the
    	// exception is caught and modifAds stays 0.
    	try{
    	modifAds = (Integer) b.get("MODIFADS");
    	}catch(Exception e){e.printStackTrace();}
	    }
	   
	       
	    // Chooses the title and the initial marker from the type and index passed in; the category
	    // list differs only for type 2.
	    switch (typeObjectId) {
	    case 0:	    
    	title=getString(R.string.placeFindMarker);  
    	//set marker with text
		myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(j).getMarker());
		imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette)); 
    	break; 
	    case 1:
	    title=getString(R.string.placeLostMarker);
	    myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(j).getMarker());
			imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette));	    	
   	     break;

	    case 2:
	    title=getString(R.string.placeBureauMarker);
	    myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryBureau.get(j).getMarker());
		imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette));
    	 break;
		
	    default:		    	
		    break;
	    }
    
	    // Each slot has an add tile and a result panel; result panels start hidden and become
	    // visible once onActivityResult fills the slot.
	    rel_photo1 = (RelativeLayout) findViewById(R.id.id_rel_photo1);
	    rel_result_photo1 = (RelativeLayout) findViewById(R.id.id_rel_result_photo1);
	    rel_result_photo1.setVisibility(View.GONE);
	    rel_result_photo1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a shown photo empties its slot, and CheckImagePosition then moves later
				// photos forward so no gap stays before a filled slot.
				pathPhoto1 = "";
				fileName1 = null;
				rel_result_photo1.setVisibility(View.GONE);
				CheckImagePosition();
			}
		});
	    // The first tile always targets slot 1, either by gallery pick or by the Capture activity.
	    rel_photo1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				final Dialog dialog = new Dialog(WriteFindAds_t.this, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dialog_camera); 
				TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
				txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent();
						intent.setType("image/*");
				        intent.setAction(Intent.ACTION_GET_CONTENT);
				        dialog.dismiss();
				    	startActivityForResult(intent,PICK_IMAGE_REQUEST_PHOTO1);
				    				        				        
					}
				});
				TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
				txt_take_photo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(WriteFindAds_t.this, Capture.class);
						startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);						
						dialog.dismiss();
					}
				});
				dialog.show();								              
			}
    	});
	    
	    rel_result_photo2 = (RelativeLayout) findViewById(R.id.id_rel_result_photo2);
	    rel_result_photo2.setVisibility(View.GONE);
	    rel_result_photo2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pathPhoto2 = "";
				fileName2 = null;
				rel_result_photo2.setVisibility(View.GONE);
				CheckImagePosition();
			}
		});
	    rel_photo2 = (RelativeLayout) findViewById(R.id.id_rel_photo2);
	    rel_photo2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				final Dialog dialog = new Dialog(WriteFindAds_t.this, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dialog_camera); 
				TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
				txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent();
						intent.setType("image/*");
				        intent.setAction(Intent.ACTION_GET_CONTENT);
				        dialog.dismiss();
				        // Photos are kept packed: if slot 1 is empty the picked image goes to slot
				        // 1 instead of slot 2.
				        if(fileName1  != null){
				    	startActivityForResult(intent,PICK_IMAGE_REQUEST_PHOTO2);
				        }else{				        	
				        	startActivityForResult(intent,PICK_IMAGE_REQUEST_PHOTO1);
				        }
					}
				});
				TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
				txt_take_photo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Intent intent = new Intent(WriteFindAds_t.this, Capture.class);
						// Same routing for the camera: an empty slot 1 is filled first, even
						// though the second tile was tapped.
						if(fileName1  != null){
						startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2);
						}else{
							startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
						}
					}
				});
				dialog.show();								              
			}
    	});
	    
	    rel_result_photo3 = (RelativeLayout) findViewById(R.id.id_rel_result_photo3);
	    rel_result_photo3.setVisibility(View.GONE);
	    rel_result_photo3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pathPhoto3 = "";
				fileName3 = null;
				rel_result_photo3.setVisibility(View.GONE);
				CheckImagePosition();
			}
		});
	    rel_photo3 = (RelativeLayout) findViewById(R.id.id_rel_photo3);
	    rel_photo3.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				final Dialog dialog = new Dialog(WriteFindAds_t.this, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dialog_camera); 
				TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
				txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						Intent intent = new Intent();
						intent.setType("image/*");
				        intent.setAction(Intent.ACTION_GET_CONTENT);
				        dialog.dismiss();
				        // The first empty slot gets the image; for example with slot 1 filled and
				        // slot 2 empty, tapping the third tile requests code 2.
				        if(fileName1  != null && fileName2 != null){
						startActivityForResult(intent,PICK_IMAGE_REQUEST_PHOTO3);
				        }else if(fileName1  != null){
				        	startActivityForResult(intent,PICK_IMAGE_REQUEST_PHOTO2);
				        }else{				        	
				        	startActivityForResult(intent,PICK_IMAGE_REQUEST_PHOTO1);
				        }
					}
				});
				TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
				txt_take_photo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Intent intent = new Intent(WriteFindAds_t.this, Capture.class);
						// Camera capture uses the same first-empty-slot routing as the gallery
						// pick above.
						if(fileName1  != null && fileName2 != null){
						startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3);
						}else if(fileName1  != null){
							startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2);
							}else{
							startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
						}
					}
				});
				dialog.show();								              
			}
    	});
	    
	 // Adding listener for date selection
	    RelativeLayout rel_selectionDate = (RelativeLayout)findViewById(R.id.id_rel_selectionDate);	        
	    rel_selectionDate.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
					// Opens the managed dialog whose instance onCreateDialog builds for
					// DATE_DIALOG_ID.
					showDialog(DATE_DIALOG_ID);
			}
    	});
	    
	   
	    // init date picker with today
		Calendar cal = Calendar.getInstance();
		// The picker opens on today's date, but txt_date stays empty until the user confirms a
		// date, which CheckForm requires.
		pYear=cal.get(Calendar.YEAR);
		pMonth=cal.get(Calendar.MONTH);
		pDay=cal.get(Calendar.DAY_OF_MONTH);
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
         // onMapReady is called once the map is available, after onCreate has returned.
         mapFragment.getMapAsync(this);
	}
		

	/**
	 * Writes the date as day/month/year with a trailing space, padding only the month; for example
	 * pDay 5 and pMonth 2 give "5/03/" followed by the year and a space.
	 */
	private void updateDisplay(){
		//get current month, add 1 to get correct value
				String pMonthString;
				
				if(pMonth+1<10)
					pMonthString = "0"+(pMonth+1);
				else
					pMonthString = ""+(pMonth+1);
		
		txt_date.setText(
				new StringBuilder()
		    // Month is 0 based, add 1
		    .append(pDay).append("/")
			.append(pMonthString).append("/")
			.append(pYear).append(" "));
	}
	
	/**
	 * Stores the picked date in the fields, so a reopened picker starts from it, and refreshes the
	 * shown text.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            
	            @Override
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            	pYear = year;
	                pMonth = monthOfYear;
	                pDay = dayOfMonth;
	                updateDisplay();
	            }
	        };
	        
	     // check if the device has camera
	    private boolean isDeviceSupportCamera() {
	        if (getApplicationContext().getPackageManager().hasSystemFeature(
	                PackageManager.FEATURE_CAMERA)) {
	            // this device has a camera
	            return true;
	        } else {
	            // no camera on this device
	            return false;
	        }
	    }
	    
	 
	        @Override
	        protected Dialog onCreateDialog(int id) {
	        	// Returns null for any id other than DATE_DIALOG_ID.
	        	Dialog dialog=null;
	            switch (id) {
	            case DATE_DIALOG_ID:
	            	 dialog = new DatePickerDialog(this, pDateSetListener,pYear, pMonth, pDay);
	                break;
	           
	            }
	            return dialog;
	        }
	        
	        /**
	         * Six independent checks, one per request code; a cancelled result or missing data
	         * leaves the slot as it was. Camera results carry a file URI whose path is decoded at
	         * reduced size, while gallery results are resolved to a file path and shown through a
	         * MediaStore thumbnail.
	         */
	        @Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1 && resultCode == RESULT_OK ) {
					if (data != null) {
						if (data.getData() != null) {
							Uri uri = data.getData();
							// The Capture activity returns a URI whose path part is used directly
							// as a file path.
							pathPhoto1 = uri.getPath(); 
							ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo1);					
							imageView.setImageBitmap(Tools.GetBitMap(pathPhoto1, Constants.optionSizeTablet));
							String line = pathPhoto1;
							String[] fileNameSegments = line.split("/");
						    // The file name is the last '/' segment, for example "/a/b/IMG_1.jpg"
						    // gives "IMG_1.jpg"; a non-null fileName marks the slot as filled and
						    // later forms part of the server file name.
						    fileName1 = fileNameSegments[fileNameSegments.length - 1];
							rel_result_photo1.setVisibility(View.VISIBLE);
							
						}
					}
				}
				if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2 && resultCode == RESULT_OK ) {
					if (data != null) {
						if (data.getData() != null) {
							Uri uri = data.getData();
							pathPhoto2 = uri.getPath(); 
							ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo2);					
							imageView.setImageBitmap(Tools.GetBitMap(pathPhoto2, Constants.optionSizeTablet));
							String line = pathPhoto2;
							String[] fileNameSegments = line.split("/");
						    fileName2 = fileNameSegments[fileNameSegments.length - 1];
							rel_result_photo2.setVisibility(View.VISIBLE);
							
						}
					}
				}
				
				if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3 && resultCode == RESULT_OK ) {
					if (data != null) {
						if (data.getData() != null) {
							Uri uri = data.getData();
							pathPhoto3 = uri.getPath(); 
							ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo3);					
							imageView.setImageBitmap(Tools.GetBitMap(pathPhoto3, Constants.optionSizeTablet));
							String line = pathPhoto3;
							String[] fileNameSegments = line.split("/");
						    fileName3 = fileNameSegments[fileNameSegments.length - 1];
							rel_result_photo3.setVisibility(View.VISIBLE);							
						}
					}
					
				}
					if (requestCode == PICK_IMAGE_REQUEST_PHOTO1 && resultCode == RESULT_OK ) {
						if (data != null) {
							if (data.getData() != null) {
								Uri uri = data.getData();
								Bitmap bitmap = null;
								// A content URI from the picker is turned into a file path, which
								// getThumbnail and the upload both need.
								pathPhoto1 = Tools.getPath(getApplicationContext(), uri);
								try {
									// If the thumbnail lookup throws, the bitmap stays null and
									// the preview is blank, but the slot still counts as filled
									// because fileName1 is set below.
									bitmap = getThumbnail(getContentResolver(), pathPhoto1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo1);
								imageView.setImageBitmap(bitmap);
								String line = pathPhoto1;
								String[] fileNameSegments = line.split("/");
							    fileName1 = fileNameSegments[fileNameSegments.length - 1];
								rel_result_photo1.setVisibility(View.VISIBLE);
								
							}
						}
					}
					
					if (requestCode == PICK_IMAGE_REQUEST_PHOTO2 && resultCode == RESULT_OK ) {
						if (data != null) {
							if (data.getData() != null) {
								Uri uri = data.getData();
								Bitmap bitmap = null;
								pathPhoto2 = Tools.getPath(getApplicationContext(), uri);
								try {
									bitmap = getThumbnail(getContentResolver(), pathPhoto2);
								} catch (Exception e) {
									e.printStackTrace();
								}
								ImageView imageView2 = (ImageView) findViewById(R.id.id_img_result_photo2);
								imageView2.setImageBitmap(bitmap);
								String line = pathPhoto2;
								String[] fileNameSegments = line.split("/");
							    fileName2 = fileNameSegments[fileNameSegments.length - 1];
								rel_result_photo2.setVisibility(View.VISIBLE);
								
							}
						}
					}
					
					if (requestCode == PICK_IMAGE_REQUEST_PHOTO3 && resultCode == RESULT_OK ) {
						if (data != null) {
							if (data.getData() != null) {
								Uri uri = data.getData();
								Bitmap bitmap = null;
								pathPhoto3 = Tools.getPath(getApplicationContext(), uri);
								try {
									bitmap = getThumbnail(getContentResolver(), pathPhoto3);
								} catch (Exception e) {
									e.printStackTrace();
								}
								ImageView imageView3 = (ImageView) findViewById(R.id.id_img_result_photo3);
								imageView3.setImageBitmap(bitmap);
								String line = pathPhoto3;
								String[] fileNameSegments = line.split("/");
							    fileName3 = fileNameSegments[fileNameSegments.length - 1];
								rel_result_photo3.setVisibility(View.VISIBLE);
								
							}
						}
					}
		}
		
				/**
				 * Compacts the three slots after one is cleared. For example with photos A, B, C,
				 * clearing A moves B to slot 1 and C to slot 2; clearing B moves C to slot 2;
				 * clearing C leaves A and B. Moved previews are decoded again from their paths at
				 * reduced size.
				 */
				private void CheckImagePosition(){
					
					         
				//photo1 = photo2	  
				if(fileName1  == null){
				
				if(fileName2 != null){	
				fileName1 = fileName2;
				pathPhoto1 = pathPhoto2;
				ImageView imageView1 = (ImageView) findViewById(R.id.id_img_result_photo1);					
				imageView1.setImageBitmap(Tools.GetBitMap(pathPhoto1, Constants.optionSizeTablet));
				rel_result_photo1.setVisibility(View.VISIBLE);
				// Slot 2 is emptied before checking slot 3, so when slot 3 is empty the result is
				// one photo in slot 1.
				fileName2 = null;
				pathPhoto2 = null;
				rel_result_photo2.setVisibility(View.GONE);
				//photo2 = photo3
				if(fileName3 != null){
				fileName2 = fileName3;
				pathPhoto2 = pathPhoto3;
				ImageView imageView2 = (ImageView) findViewById(R.id.id_img_result_photo2);					
				imageView2.setImageBitmap(Tools.GetBitMap(pathPhoto2, Constants.optionSizeTablet));
				rel_result_photo2.setVisibility(View.VISIBLE);
				fileName3 = null;
				pathPhoto3 = null;
				rel_result_photo3.setVisibility(View.GONE);
				   }
				 }
				
				}else{
				//photo2 = photo3 if photo1 is not null
					if(fileName2 == null && fileName3 != null){
					fileName2 = fileName3;
					pathPhoto2 = pathPhoto3;
					ImageView imageView2 = (ImageView) findViewById(R.id.id_img_result_photo2);					
					imageView2.setImageBitmap(Tools.GetBitMap(pathPhoto2, Constants.optionSizeTablet));
					rel_result_photo2.setVisibility(View.VISIBLE);
					fileName3 = null;
					pathPhoto3 = null;
					rel_result_photo3.setVisibility(View.GONE);
				    }					
				   }
					
				}
			
				/**
				 * Finds the MediaStore row whose DATA column equals the given path and returns
				 * that image's micro thumbnail; when no row matches, the result is null.
				 */
				public static Bitmap getThumbnail(ContentResolver cr,String path)throws Exception
				{
					         
						    Bitmap bitmap = null;
						    // Only the _ID column is needed, because thumbnails are looked up by
						    // image id.
						    Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID },MediaStore.MediaColumns.DATA + "=?",new String[] {path}, null);
					         
					        if (ca != null && ca.moveToFirst()) {
					            int id = ca.getInt(ca.getColumnIndex(MediaStore.MediaColumns._ID));
					            ca.close();
					          	bitmap = MediaStore.Images.Thumbnails.getThumbnail(
													        cr,id,MediaStore.Images.Thumbnails.MICRO_KIND,null);					          	
					        }
					        else   ca.close();
					         
					        return bitmap;
				}
				
				private String getRealPathFromURI(Uri contentUri) {
					
					    String [] proj={MediaStore.Images.Media.DATA};
					    CursorLoader loader = new CursorLoader(this, contentUri,proj,null,null,null);
				        Cursor cursor = loader.loadInBackground();
				        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				        cursor.moveToFirst();	     
				        String result = cursor.getString(column_index);
				        cursor.close();
				        return result;
				}	
				
				
				
				 
				 /**
				  * Checks every field and gathers all failures into one message instead of
				  * stopping at the first, then shows them in a single dialog; it returns whether
				  * the form is complete.
				  */
				 private boolean  CheckForm() {
					 
					 StringBuilder sb = new StringBuilder();
					 						 			 
					  boolean OK = true;
					  
					  // A local title for the error dialog, separate from the field of the same
					  // name.
					  String title = getString(R.string.error);
					  
					  // Position 0 is the placeholder added in onCreate, so it counts as no
					  // category.
					  if(mySpinner.getSelectedItemPosition() == 0){				    						
								sb.append(getString(R.string.dialogChooseCategory)).append("\n");
								OK = false;
								}
					  
					  if(edit_title.getText().toString().trim().length() == 0){				    						
							sb.append(getString(R.string.dialogChooseTitle)).append("\n");
							OK = false;
							}
					  
					  if(txt_date.getText().toString().trim().length() == 0){
							sb.append(getString(R.string.dialogeChooseDate)).append("\n"); 
							OK = false;
					  }
					  
					  if(edit_description.getText().toString().trim().length() == 0){
							sb.append(getString(R.string.dialogChooseDescription)).append("\n"); 
							OK = false;
					  }
					  
					  if(edit_pseudo.getText().toString().trim().length() == 0){
							sb.append(getString(R.string.dialogChooseName)).append("\n"); 
							OK = false;
					  }
					  		
							if(!Tools.isEmailValid(edit_email.getText().toString().trim())) {									
								sb.append(getString(R.string.dialogEmailNotValide));
								sb.append("\n");
								OK = false;
							}
									
						
						if(edit_email.getText().toString().trim().length() == 0) {						
							sb.append(getString(R.string.dialogChooseEmail));
							sb.append("\n");
							OK = false;
						}else if(!edit_email.getText().toString().trim().equals(edit_confirmEmail.getText().toString().trim())){
							sb.append(getString(R.string.dialogEmailDifferent));
							OK = false;
						}
											
					
							// Show Alert Message
							if(!OK)
							{
								// The dialog is only shown when a check failed; OK is returned in
								// both cases.
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										new ContextThemeWrapper(WriteFindAds_t.this,
												R.style.myDialog));

						
								alertDialogBuilder.setTitle(title);

								alertDialogBuilder
									.setMessage(sb.toString())
									.setCancelable(false)							
									.setPositiveButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {														
											dialog.cancel();											
										}
									  });
			
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();					    						
							}
								return OK;
				 }
				 
				 
				 
				 /**
				  * Builds the ad and sends it; photo uploads only start from the server's success
				  * callback, so photos are never sent for an ad that failed to post.
				  */
				 private void AddAds()
				 {
					 
					Ads ads = new Ads();
		   			// Title, description, address and pseudonym are passed through
		   			// Tools.Base64Encode; the email is only trimmed and lower-cased.
		   			ads.setTitle(Tools.Base64Encode(edit_title.getText().toString().trim()));
		   			ads.setDescription(Tools.Base64Encode(edit_description.getText().toString().trim()));
		   			ads.setAddress(Tools.Base64Encode(addresseString.trim()));
		   			ads.setIdPhone(MyApps.phoneId);
		   			// The category id is read from the shared list at the spinner position, which
		   			// matches because the adapter shows that same list.
		   			ads.setIdCategory(MyApps.categoryList.get(mySpinner.getSelectedItemPosition()).getIdCategory());
		   			// These come from the last reverse-geocode of the map centre, so they stay
		   			// null if the map never finished a lookup.
		   			ads.setLatitude(latString);
		   			ads.setLongitude(longString);
		   			
		   			User user = new User();
					user.setPseudo(Tools.Base64Encode(edit_pseudo.getText().toString().trim()));
					user.setMail(edit_email.getText().toString().toLowerCase().trim());
					ads.setUser(user);
										
					// A timestamp makes server file names differ between posts: each name is the
					// encoded pseudonym, an underscore, the timestamp, an underscore and the local
					// file name, for example pseudonym, timestamp and "IMG_1.jpg" joined that way.
					DateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
					String date = df.format(Calendar.getInstance().getTime());  
					
					// Because slots are packed, a filled slot 1 means at least one photo, so
					// checkGallery 1 flags an ad with pictures.
					int checkGallery = 0;
					
					if(fileName1 != null){
					checkGallery = 1;
					distantFileName1 = ads.getUser().getPseudo().trim()+"_"+date+"_"+fileName1;
					}
					// Names from an earlier try go, so that a removed photo is not referenced.
					distantFileName2 = distantFileName3 = null;
					if(fileName2 != null)
					distantFileName2 = ads.getUser().getPseudo().trim()+"_"+date+"_"+fileName2;
					if(fileName3 != null)
					distantFileName3 = ads.getUser().getPseudo().trim()+"_"+date+"_"+fileName3;
					
					// The gallery carries the server names of up to three images; an empty slot
					// gives a null name.
					Gallery gallery = new Gallery();
					gallery.setIdGallery(checkGallery);
					gallery.setImage(distantFileName1);
					gallery.setImage2(distantFileName2);
					gallery.setImage3(distantFileName3);
		   			
					ads.setGallery(gallery);
		   			
		   			// Effect, creation and modification dates are all set to the date text shown
		   			// to the user.
		   			ads.setEffectDate(txt_date.getText().toString());
		   			ads.setCreationDate(txt_date.getText().toString());
		   			ads.setModificationDate(txt_date.getText().toString());
		   			ads.setBinValue(4);
		   			
		   			JSONObject jsonObject = new JSONObject();    
		   			
					// The body sent is an "action" entry and a "data" entry holding the JSON with
					// the ad; LinkedHashMap keeps these in insertion order.
					try {
						jsonObject.put("cas", "2");
						jsonObject.put("ads",ads.ToJson());
						
						Map<String, String> nameValuePairs = new LinkedHashMap<>();
				            nameValuePairs.put("action", "Ads");
				            nameValuePairs.put("data", jsonObject.toString());
				            
				    		// Callbacks: before the request the progress dialog opens; either
				    		// error type closes it and shows the message; a result starts the
				    		// photo chain or, with no photos, shows the success dialog.
				    		CommonTask mytest =  new CommonTask(new I_CommonTask(){
																public void doPreExecute() {
																	MyLog.Write("WriteLostAds", "doPreExecute AddAds");
																	prgDialog.setMessage("Création de l'anonce");
															        prgDialog.show(); 
																}
																public void onSystemError(String msgError) {
																	MyLog.Write("RecycleList : onSystemError", msgError);
																	Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_SHORT).show();
																	prgDialog.dismiss();
																}
																public void onCustomError(int numError, String msgError, JSONObject json) {
																	MyLog.Write("RecycleList : onCustomError", msgError);	
																	prgDialog.dismiss();
																	Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_SHORT).show();
																}
																public void onResult(JSONObject json) 	{   
																		// The chain always starts at slot 1, which is
																		// correct only because CheckImagePosition keeps
																		// slots packed.
																		if(fileName1 != null)				  	 
																	     uploadImage(pathPhoto1,distantFileName1,1);																		
																		else{
																				InformationDialog();
																				prgDialog.dismiss();
																		}														
																}
																}, 
																getString(R.string.url),nameValuePairs,this, "GetAds");
										
											mytest.execute();	        
						
					} catch (JSONException e) {				
						
					}
				 }
				 
				 /**
				  * Success dialog: the share button sends a plain-text recommendation through a
				  * chooser, and the close button dismisses the dialog and finishes the activity
				  * with its slide animation.
				  */
				 public void InformationDialog(){
						final Dialog informationDialog = new Dialog(WriteFindAds_t.this, R.style.FullHeightDialog);
							 informationDialog.setContentView(R.layout.information);
							 TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);
							 txt_information.setText(getString(R.string.successFindPost));
							  
							 // Any failure to start the share chooser is caught, so the dialog
							 // stays open.
							 TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);
						     btn_share.setOnClickListener(new View.OnClickListener() {						    
						    	 @Override  
						    	
						     public void onClick(View v) {					    		 
						    		 try {
						 			            Intent i = new Intent(Intent.ACTION_SEND);
						 			            i.setType("text/plain");						 			            
						 			            i.putExtra(Intent.EXTRA_SUBJECT, "WIM");
						 			            String sAux = getString(R.string.recommand);
						 						sAux = sAux + getString(R.string.playstore);
						 						i.putExtra(Intent.EXTRA_TEXT, sAux);
						 						startActivity(Intent.createChooser(i,getString(R.string.shareWith)));
						 			            } catch(Exception e) {
						 			                		
						 			            }				    		 				    		 
						     }
						     });
							  
							  TextView btn_close = (TextView) informationDialog.findViewById(R.id.id_btn_close);
							  btn_close.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										// Closing the dialog also closes the screen, which ends
										// the posting flow.
										informationDialog.dismiss();
										WriteFindAds_t.this.finish();
									}
						    	});
							  
							  
							  informationDialog.show();
					             				           
					}					
				 
				 /**
				  * Starts the upload of one slot: the server name goes into params at once and the
				  * slot index is stored for makeHTTPCall's success handler; with a null or empty
				  * path only a toast appears and the chain stops there.
				  */
				 public void uploadImage(String imgPath,String fileName, int index){
					    
					    params.put("filename", fileName);
					    this.indexPhoto = index;
					    // The progress dialog is reopened for each slot because the previous step
					    // may have hidden it.
					    if(imgPath != null && !imgPath.isEmpty()){ 
					    	prgDialog.setMessage("Compression de l'image "+indexPhoto);
					        prgDialog.show(); 
					        encodeImagetoString(imgPath); 							          
					    } else {
						Toast.makeText(getApplicationContext(), "You must select image from gallery before you try to upload", Toast.LENGTH_LONG).show();
					    }
				 }
				 
				 /**
				  * Decodes the image at reduced size, compresses it to PNG and Base64-encodes it
				  * in a background task; onPostExecute then adds it to params and starts the HTTP
				  * post on the main thread.
				  */
				 public void encodeImagetoString(final String imgPath) {
					 new AsyncTask<Void, Void, String>() { 
						 @Override
						 				
						 protected void onPreExecute() {
							 
						 };
						  
						 @Override
						 
						 protected String doInBackground(Void... params) {
						 BitmapFactory.Options options = null;
						 options = new BitmapFactory.Options();
						 // inSampleSize makes the decoder skip pixels, so a value of n gives about
						 // 1/n of the width and height and far fewer bytes to encode.
						 options.inSampleSize = Constants.optionSizeTablet; 
						 bitmap = BitmapFactory.decodeFile(imgPath,options);
						 // A file that is not a readable picture gives no bitmap and stops the upload.
						 if (bitmap == null) return null;
						  
						 // Must compress the Image to reduce image size to make upload easy  
						
						 ByteArrayOutputStream stream = new ByteArrayOutputStream();
						 
						 // PNG is lossless, so the quality argument does not change the output;
						 // the byte array becomes the Base64 text sent as the image.
						 bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
						 byte[] byte_arr = stream.toByteArray();
						 // Encode Image to String
						 encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
						 // An empty string marks success and null marks an unreadable file, which
						 // onPostExecute tells apart.
						 return "";
						 }  
						  
						 @Override
						 protected void onPostExecute(String msg) {
							 // On failure the progress dialog is hidden and no later slot is
							 // uploaded.
							 if (msg == null) {
								 prgDialog.hide();
								 Toast.makeText(getApplicationContext(), "You must select image from gallery before you try to upload", Toast.LENGTH_LONG).show();
								 return;
							 }
						  
						 // Put converted Image string into Async Http Post param
						
						 params.put("image", encodedString);
						  
						 // Trigger Image upload
						
						 triggerImageUpload();
						 }
						 }.execute(null, null, null);
				 }
				 
				 
				 /**
				  * Starts the post once params holds both the filename and the image.
				  */
				 public void triggerImageUpload() {
					 makeHTTPCall();
					 }
					 // Make Http call to upload Image to Php server
				 
				 public void makeHTTPCall() {
					

					 // Only the dialog text changes here; the dialog itself was shown by
					 // uploadImage.
					 prgDialog.setMessage("Transfert de l'image "+indexPhoto+"...");
					 AsyncHttpClient client = new AsyncHttpClient();
					
					 // The post goes to the image upload URL from resources with the shared
					 // params; its response handler runs on the main thread.
					 client.post(getString(R.string.imageUploadUrl),
					 params,
					 new AsyncHttpResponseHandler() {
					 @Override
					 public void onSuccess(String response) {
						
						 // Upload the next photo, or hide progress dialog when done
						 switch(indexPhoto){
						
						 // After slot 1, slot 2 is uploaded if filled; otherwise the chain ends.
						 // For example with two photos: slot 1 succeeds, slot 2 starts, and its
						 // success reaches case 2, which finds fileName3 null and shows the
						 // success dialog.
						 case 1:
						
							 // The next call reuses params, replacing the filename and image of
							 // the photo just sent.
							 if(fileName2 != null )
							 uploadImage(pathPhoto2,distantFileName2,2);						 
							 else {
							 prgDialog.hide();						
							 InformationDialog();
							 }
						break;
						 
						// After slot 2 the same rule applies to slot 3.
						case 2:
							 if(fileName3 != null )
							 uploadImage(pathPhoto3,distantFileName3,3);									 
							 else { 
								 prgDialog.hide();
									
								 InformationDialog();
								}
							
						 break;
							 
						 // Slot 3 is the last one, so the chain always ends here.
						 default :
								 prgDialog.hide();
									
								 InformationDialog();
							 
							 break;
					 }
					 
					
					 }
					  
					 
					
					 // When error occured
					 @Override
					 public void onFailure(int statusCode, Throwable error,
					 String content) {
					 // Hide Progress Dialog
					 prgDialog.hide();
					 // When Http response code is '404'
					 if (statusCode == 404) {
						 // Any failure hides the dialog and stops the chain without retrying; the
						 // toast text depends on the HTTP status code.
						 Toast.makeText(getApplicationContext(),
								 "Requested resource not found",
								 Toast.LENGTH_LONG).show(); }
					 // When Http response code is '500'
					 else if (statusCode == 500) { Toast.makeText(
							 getApplicationContext(),
							 "Something went wrong at server end",
							 Toast.LENGTH_LONG).show(); }
					 // When Http response code other than 404, 500
					 else { Toast.makeText( getApplicationContext(),
							 "Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : "
									 + statusCode, Toast.LENGTH_LONG).show(); } }
					 }); }
				 
				 
				 
				  /**
				   * The Up button closes the screen the same way as the Close button of the
				   * success dialog.
				   */
				  @Override  
				 public boolean onOptionsItemSelected(MenuItem item) {
				 switch (item.getItemId()) {
				  // Respond to the action bar's Up/Home button
				 case android.R.id.home:
				 finish(); return true;
				 }        
				 return super.onOptionsItemSelected(item);
				 }
				  
				  /**
				   * Every finish, including Up and the success dialog, plays the slide-right
				   * transition.
				   */
				  @Override    
				 public void finish() {
				 super.finish();
				 overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				 }
				  
				  

					/**
					 * Centres the map and wires its listeners. The centre comes from the ad being
					 * modified, else from the location cached in MyApps, else from the first
					 * location fix; zoom 15 is used in every case.
					 */
					@Override
					public void onMapReady(final GoogleMap map)
					{	 			
							        
						// Shows the blue location dot and the location button, whose handler is
						// set below.
						map.setMyLocationEnabled(true);
 		            
			             
			                // A modified ad wins over any cached location, so editing starts on
			                // the ad's own position.
			                if (modifAds == 1) 
			                {
			                    LatLng latLng = new LatLng(MyApps.ModifyAds.getLatitude(), MyApps.ModifyAds.getLongitude());
			                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
			                    map.animateCamera(cameraUpdate);
			                } 
			                 
			                else if (MyApps.latitude != 0 && MyApps.longitude != 0) 
			                {
			                    // A cached location counts only when both coordinates are
			                    // non-zero.
			                    LatLng latLng = new LatLng(MyApps.latitude, MyApps.longitude);
			                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
			                    map.animateCamera(cameraUpdate);
			                } 
			                else                                                    
			                {
			                	// With no known position, the first fix is cached in MyApps for
			                	// later screens and centres the map.
			                	map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

			                		@Override
			                		public void onMyLocationChange(Location location) {
			                			LatLng latLng = new LatLng(
			                					location.getLatitude(),
			                					location.getLongitude());
			                			MyApps.latitude = location.getLatitude(); 
			                			MyApps.longitude = location.getLongitude();
			                			CameraUpdate cameraUpdate = CameraUpdateFactory
			                					.newLatLngZoom(latLng, 15);
			                			map.animateCamera(cameraUpdate);
			                			// The listener removes itself after the first fix, so
			                			// later fixes do not move a map the user has panned.
			                			map.setOnMyLocationChangeListener(null);
			                		}
			                	});
			                }
			                
			                // Each camera change clears the map, shows the centre marker and
			                // starts a reverse-geocode of the new centre; the marker is a layout
			                // view over the map, so map.clear does not remove it.
			                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			                    public void onCameraChange(CameraPosition arg0) {
			                    	
			                    	// The target is read from the map rather than from the
			                    	// callback argument; both give the camera position at this
			                    	// change.
			                    	center = map.getCameraPosition().target;
			                        
			                        map.clear(); 
			                        
			    		  
									
			                		markerLayout.setVisibility(LinearLayout.VISIBLE);			                    
			    		    		// A lookup runs on every camera change; each result overwrites
			    		    		// the previous one, so the last result to arrive fills the
			    		    		// form.
			    		    		new GetLocationAsync(WriteFindAds_t.this,center.latitude, center.longitude,new I_GetLoacationTask(){
											
											@Override
											public void onSystemError(String msgError) {
											
												
											}
	
											@Override
											public void onResult(String result) {
												
												// Address text and coordinates are updated together
												// and only on success; a system error is ignored and
												// keeps the earlier values.
												edit_address.setText(result);
												addresseString = result;
												latString = center.latitude;
												longString = center.longitude;
												
												
											}
			    			
			    		    		    }).execute();
		    		    		
			                
			    		    
			                }
			                });			               
			                                
			                // The location button copies the current fix into the MyApps cache;
			                // returning false keeps the map's default behaviour of centring on
			                // that fix.
			                map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			                    
			                    @Override
			                    public boolean onMyLocationButtonClick() {

			                    	// Before the first fix there is no location to take.
			                    	if (map.getMyLocation() == null) return false;
			                    	// The cache filled here is what onMapReady uses the next time
			                    	// this screen opens.
			                    	MyApps.latitude = map.getMyLocation().getLatitude(); 
		                			MyApps.longitude = map.getMyLocation().getLongitude();

			                        return false;
			                    }
			                });			                    
			                
							
							
							  // A tap re-focuses the address field with select-all on, so typing
							  // replaces the whole address.
							  edit_address.setOnClickListener(new View.OnClickListener()
					            {
		 
					                @Override
					                public void onClick(View v)
					                {
					                	      

					                	edit_address.setSelectAllOnFocus(true);
					                	edit_address.clearFocus();
					                	edit_address.requestFocus();
						                  
					                }
					            });
							  
							 									
							//Launched the search when the user click on search button	  
							edit_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		  
								// Holds the text built from the last search result; it is not
								// cleared between searches, so a dialog can show text from an
								// earlier search.
								public String address; 

								@Override
								public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
									 // Only the keyboard's search action starts a lookup; other
									 // actions return false so the field handles them as usual.
									 if (actionId == EditorInfo.IME_ACTION_SEARCH) // Works for Searches
									  {

										// The query is read here, but the lookup below reads the
										// field again.
										String  query= edit_address.getText().toString();
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
										MyGeocoder gpstracker = new MyGeocoder(getApplicationContext());
											
											// The forward lookup runs in this handler, before any
											// dialog is shown.
											List<Address> addList = gpstracker.getGeocoderAddressByAddressName(getApplicationContext(), edit_address.getText().toString()); //get a list of address of my requested address
											// A null list means nothing was found and leads to the
											// "no address" dialog below.
											if (addList != null) {				
											              // Each pass overwrites addBase and the address text,
											              // so only the last returned address is offered; with
											              // three results the third is shown and used.
											              for (Address add : addList) { 
											            	  addBase = add;
											            	  StringBuilder	sb = new StringBuilder();
											            	  if(add.getAddressLine(0)!=null)														
								            				  sb.append(add.getAddressLine(0)+ " ");
											            	  if(add.getPostalCode()!=null)
											            	  sb.append( add.getPostalCode()+ " ");														
											            	  // The locality is added only when it differs,
											            	  // ignoring case, from the first address line, so a
											            	  // one-word place name is not repeated.
											            	  if(add.getLocality()!=null){
											            		  if(!add.getLocality().equalsIgnoreCase(add.getAddressLine(0)))
											            		  sb.append(add.getLocality());
											            		  }
											            	  
							              
											            	  address = sb.toString(); //uses string builder to create a string from address object
											              }


																			
											// Asks whether to use the found address; "yes" moves
											// the map there and "no" leaves it as it is.
											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
															new ContextThemeWrapper(WriteFindAds_t.this,
														R.style.myDialog));

										alertDialogBuilder.setTitle(getString(R.string.useAddress));

								// set dialog message
											alertDialogBuilder
										.setMessage(address)
										.setCancelable(false)
										.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
														dialog.cancel();	
														map.clear();
														// The camera move fires the camera-change listener,
														// which reverse-geocodes the new centre and so fills
														// the address field and coordinates that AddAds
														// sends.
														CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(addBase.getLatitude(), addBase.getLongitude()), 15);
														map.animateCamera(cameraUpdate);
						          
									}
							  })
										.setNegativeButton(getString(R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
											// if this button is clicked, just close
											// the dialog box and do nothing
														dialog.cancel();
													}
												});
					 

									// create alert dialog
										AlertDialog alertDialog = alertDialogBuilder.create();

									// show it
										alertDialog.show();
					
										}
									else
									{
																				
										// Shows the title for no results, with the last built
										// address text, or null, as the message.
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
												new ContextThemeWrapper(WriteFindAds_t.this,
														R.style.myDialog));

								// set title
								alertDialogBuilder.setTitle(getString(R.string.noFindAddress));

								// set dialog message
										alertDialogBuilder
											.setMessage(address)
											.setCancelable(false)							
											.setNegativeButton(getString(R.string.ok),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int id)
														{
												
														dialog.cancel();
														}
														});

										// create alert dialog
										AlertDialog alertDialog = alertDialogBuilder.create();

										// show it
										alertDialog.show();															
									
									} 
							 // The search action counts as handled, so the keyboard does not act
							 // on it further.
							 return true;
														
							 }
								 
						// Actions other than search are left to the field's default handling.
						return false;
						 }	 
						 });
			          
			        }


				 
				
}
