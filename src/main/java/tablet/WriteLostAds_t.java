/*
 * Runs a tablet screen for posting a lost-object ad. The user picks a category, title, date,
 * description, name and a twice-entered e-mail, places the ad by moving a map under a fixed
 * marker, and attaches up to three photos from the gallery or a capture screen. onCreate wires the
 * form and the photo slots. onActivityResult fills slots 1 to 3, and CheckImagePosition shifts
 * photos forward when a slot is cleared. When posting, CheckForm validates the form and AddAds
 * sends the ad as JSON through CommonTask; when the server answers, uploadImage sends the photos
 * one at a time, chained through encodeImagetoString and the success handler in makeHTTPCall by
 * indexPhoto. The params, fileName, pathPhoto and distantFileName fields carry state between these
 * steps, so the photo fields must be settled before posting starts.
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
import android.view.View.OnClickListener;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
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
import smartphone.MainActivity;

/**
 * Activity that is also the map-ready callback, so onMapReady runs once the map fragment requested
 * at the end of onCreate is available; all map and address-search listeners are attached there.
 */
public class WriteLostAds_t extends AppCompatActivity  implements OnMapReadyCallback
{
	/**
	 * Request codes for the Capture screen, one per photo slot, so onActivityResult knows which
	 * slot to fill.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1 = 100;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2 = 200;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3 = 300;
	/**
	 * One progress dialog, made non-cancelable in onCreate, reused for ad creation and every photo
	 * upload step; each step rewrites its message.
	 */
	private ProgressDialog prgDialog;

	/**
	 * Upload parameters reused across the photo chain: uploadImage overwrites the filename key and
	 * encodeImagetoString overwrites the image key before each POST, so every request carries only
	 * the current photo.
	 */
	RequestParams params = new RequestParams();
	private static final String TAG = MainActivity.class.getSimpleName();
	private Spinner mySpinner;
	private ImageView imgMarker;
	private LinearLayout markerLayout;
	private EditText edit_address;
	private String title;
	private Bitmap myMarker;
	private TextView txt_date = null;
	private TextView txt_post = null;
	private TextView txt_position = null;
	private RelativeLayout rel_photo1 = null;
	private RelativeLayout rel_photo2 = null;
	private RelativeLayout rel_photo3 = null;
	private RelativeLayout rel_result_photo1 = null;
	private RelativeLayout rel_result_photo2 = null;
	private RelativeLayout rel_result_photo3 = null;
	private EditText edit_title = null;
	private EditText edit_description = null;
	private EditText edit_pseudo = null;
	private EditText edit_email = null;
	private EditText edit_confirmEmail = null;
	private View view;
	/**
	 * Local file paths per slot; clearing a slot sets its path to an empty string or null, while
	 * the matching fileName being null is what the code reads as a free slot.
	 */
	private String pathPhoto1, pathPhoto2, pathPhoto3;
	/**
	 * Position (1, 2 or 3) of the photo being uploaded; the success handler in makeHTTPCall reads
	 * it to choose the next upload.
	 */
	private int indexPhoto;
	private Geocoder geocoder;
	private List<Address> addresses;
	/**
	 * Camera target at the last camera change, read when the reverse geocode for that change
	 * returns.
	 */
	private LatLng center;
	/**
	 * Address text from the last reverse geocode; AddAds sends it Base64-encoded, and it stays
	 * empty until a lookup succeeds.
	 */
	private String addresseString = "";
	private String latitude;
	private String longitude;
	/**
	 * Last match from the typed-address search; the Yes button of the confirmation dialog moves
	 * the camera to it.
	 */
	private Address addBase;
	private Toolbar toolbar;
	/**
	 * Coordinates stored with the last resolved address; they stay null until the first reverse
	 * geocode returns and are sent as the ad position.
	 */
	private Double latString ;
	private Double longString ;
	private String address ;
	/**
	 * Bare file names (last path segment) per slot; a non-null value means the slot holds a photo
	 * and is checked by the pickers, CheckImagePosition, AddAds and the upload chain.
	 */
	String fileName1;
	String fileName2;
	String  fileName3;
	/**
	 * Server-side names built in AddAds as pseudo, timestamp and file name joined by underscores.
	 */
	String distantFileName1;
	String distantFileName2;
	String distantFileName3;
	private int POSITION_REQUEST = 4;
	Bitmap bitmap;
	/**
	 * Base64 text of the current compressed photo, written on the background thread and read in
	 * onPostExecute.
	 */
	String encodedString;
    /**
     * Gallery request codes, distinct from the capture codes so both can be told apart in
     * onActivityResult.
     */
    private int PICK_IMAGE_REQUEST_PHOTO1 = 1;
    private int PICK_IMAGE_REQUEST_PHOTO2 = 2;
    private int PICK_IMAGE_REQUEST_PHOTO3 = 3;
	/**
	 * Both come from intent extras and stay 0 when no extras are given; typeObjectId chooses the
	 * title and marker list, categoryIndex the entry in that list.
	 */
	private int categoryIndex;
	private int typeObjectId;
	/**
	 * 1 when the MODIFADS extra asks to center the map on MyApps.ModifyAds instead of the user's
	 * location.
	 */
	private int modifAds=0;

	/**
	 * Date picker state; pMonth is 0-based as in Calendar, so updateDisplay adds 1.
	 */
	private int pYear;
	private int pMonth;
	private int pDay;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Stores the picked date and writes it to txt_date, which CheckForm then treats as filled.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			pYear = year;
			pMonth = monthOfYear;
			pDay = dayOfMonth;
			updateDisplay();
		}
	};


	/**
	 * Builds the form, hooks every control, reads the intent extras and finally requests the map;
	 * nothing map-related is available until onMapReady.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_ads_t);
		final ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollView7); // parent scroll view
		// The transparent image lies over the map so touches on it can stop the parent ScrollView
		// from taking drags meant for the map: down and move block interception, up releases it.
		final ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

		transparentImageView.setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        int action = event.getAction();
		        // Down and move return false so the event still reaches the map under the image;
		        // up and any other action are consumed here.
		        boolean consumed = false;
		        switch (action) {
		            case MotionEvent.ACTION_DOWN:
		                // Disallow ScrollView to intercept touch events.
		                mScrollView.requestDisallowInterceptTouchEvent(true);
		                break;
		            case MotionEvent.ACTION_UP:
		                // Allow ScrollView to intercept touch events.
		                mScrollView.requestDisallowInterceptTouchEvent(false);
		                consumed = true;
		                break;
		            case MotionEvent.ACTION_MOVE:
		                mScrollView.requestDisallowInterceptTouchEvent(true);
		                break;

		            default: 
		            	consumed = true;
		                break;
		        }

		        return consumed;
		    }
		});

		// Get tracker.
		Tracker mTracker = ((MyApps) this.getApplication()).getDefaultTracker();
		mTracker.setScreenName("WriteFindAds");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Created before any request can start, since the CommonTask and upload callbacks all
		// reach this dialog.
		prgDialog = new ProgressDialog(this);
		// Set Cancelable as False
		prgDialog.setCancelable(false);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.iLostObject));
		
		// Form fields read later by CheckForm and AddAds.
		edit_title = (EditText) findViewById(R.id.id_edit_title);
		edit_description = (EditText) findViewById(R.id.id_edit_description);
		edit_pseudo = (EditText) findViewById(R.id.id_edit_pseudo);
		edit_email = (EditText) findViewById(R.id.id_edit_email);
		edit_confirmEmail = (EditText) findViewById(R.id.id_edit_confirm_email);
		imgMarker = (ImageView) findViewById(R.id.imageView1);
		markerLayout = (LinearLayout) findViewById(R.id.locationMarker);
		edit_address = (EditText) findViewById(R.id.id_edit_address);

		// Date
		txt_date = (TextView) findViewById(R.id.id_txt_date);

		txt_post = (TextView) findViewById(R.id.id_btn_post);
		txt_post.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				// The network is checked first, then the form; AddAds runs only when both pass.
				if (Tools.IsNetworkConnected(getApplicationContext()))
				{
					if (CheckForm())
					{
						AddAds();
					}
				} else
				{
					Toast.makeText(WriteLostAds_t.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Spinner
		mySpinner = (Spinner) findViewById(R.id.id_spinner_category);

		// Placeholder entry "choose a category" at the top of the list
		Category initCat = new Category();
		initCat.setIdCategory(0);
		initCat.setName(getString(R.string.chooseCategorie));
		initCat.setMarker(getString(R.string.choosecategoryMarker));
		// The combined list replaces MyApps.categoryList, so spinner position 0 is the placeholder
		// with id 0, which CheckForm rejects and AddAds indexes into directly. Example: categories
		// [A, B] give [placeholder, A, B]; on a second opening the shared list already starts with
		// the placeholder, so the new list is [placeholder, placeholder, A, B] until the duplicate
		// at index 1 is removed.
		ArrayList<Category> initCategoryList = new ArrayList<Category>();
		initCategoryList.add(initCat);
		initCategoryList.addAll(MyApps.categoryList);
		// The placeholder an earlier opening put first is not repeated.
		if (initCategoryList.size() > 1 && initCategoryList.get(1).getIdCategory() == 0) initCategoryList.remove(1);
		MyApps.categoryList = initCategoryList;

		mySpinner.setAdapter(new SpinnerCategoryAdapter(this,
				R.layout.category_item, MyApps.categoryList, this));

		// Hide keyboard if touch the slidingDraw, spinner
		mySpinner.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent mv)
			{
				InputMethodManager inputManager = (InputMethodManager) WriteLostAds_t.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				// Hides the keyboard, then returns false so the spinner still handles the touch
				// and opens.
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				return false;
			}
		});

		mySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id)
					{

						// Loads the selected category's marker synchronously and scales it to the
						// tablet marker size, so the fixed marker over the map always shows the
						// current category.
						myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(position).getMarker());
						imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker,
								Constants.markerSize_tablette,
								Constants.markerSize_tablette));
					}

					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Integer extras are unboxed; MODIFADS is optional, and when it is absent the unboxing
			// throws, is caught, and modifAds stays 0.
			this.categoryIndex = (Integer) extras.get("CATEGORYID");
			this.typeObjectId = (Integer) extras.get("TYPEOBJECTID");
			try
			{
				this.modifAds = (Integer) extras.get("MODIFADS");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// typeObjectId chooses the title and the list the marker comes from: 0 and 1 use
		// categoryList, which now has the placeholder at index 0, and 2 uses categoryBureau; other
		// values set neither.
		switch (typeObjectId)
		{
			case 0:
				title = getString(R.string.placeFindMarker);
				myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(categoryIndex).getMarker());
				imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette));

			break;
			case 1:
				title = getString(R.string.placeLostMarker);
				myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryList.get(categoryIndex).getMarker());
				imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette));
			
			break;
			case 2:
				title = getString(R.string.placeBureauMarker);
				myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryBureau.get(categoryIndex).getMarker());
				imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette));
	
			break;
		}
	

		// Result panels start hidden and appear once a slot is filled; tapping a shown panel
		// clears that slot and CheckImagePosition moves later photos forward.
		rel_result_photo1 = (RelativeLayout) findViewById(R.id.id_rel_result_photo1);
		rel_result_photo1.setVisibility(View.GONE);
		rel_result_photo1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pathPhoto1 ="";
				fileName1 =null;
				rel_result_photo1.setVisibility(View.GONE);
				CheckImagePosition();
			}
		});

		rel_photo1 = (RelativeLayout) findViewById(R.id.id_rel_photo1);
		// Each add-photo area opens a dialog offering the gallery or the capture screen.
		rel_photo1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				
				final Dialog dialog = new Dialog(WriteLostAds_t.this, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dialog_camera);

				TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
				txt_choosePhoto.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
				        intent.setType("image/*");
				        intent.setAction(Intent.ACTION_GET_CONTENT);
						dialog.dismiss();
						// Area 1 always targets slot 1.
						startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
					}
				});
				
				TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
				txt_take_photo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(WriteLostAds_t.this, Capture.class);
						startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});

		rel_result_photo2 = (RelativeLayout) findViewById(R.id.id_rel_result_photo2);
		rel_result_photo2.setVisibility(View.GONE);
		rel_result_photo2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pathPhoto2 ="";
				fileName2 =null;
				rel_result_photo2.setVisibility(View.GONE);
				CheckImagePosition();
			}
		});

		rel_photo2 = (RelativeLayout) findViewById(R.id.id_rel_photo2);
		rel_photo2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dialog = new Dialog(WriteLostAds_t.this, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dialog_camera);

				TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
				txt_choosePhoto.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
				        intent.setType("image/*");
				        intent.setAction(Intent.ACTION_GET_CONTENT);
						dialog.dismiss();
						// Slot 2 is used only when slot 1 already holds a photo; otherwise the
						// photo goes to slot 1, so slots fill from the front.
						if(fileName1 != null)
						{
							startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO2);
						}
						else
						{
							startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
						}
					}
				});
				
				TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
				txt_take_photo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Intent intent = new Intent(WriteLostAds_t.this, Capture.class);
						if(fileName1 != null)
						{
							startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2);
						}
						else
						{
							startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
						}
					}
				});
				
				dialog.show();
			}
		});

		rel_result_photo3 = (RelativeLayout) findViewById(R.id.id_rel_result_photo3);
		rel_result_photo3.setVisibility(View.GONE);
		rel_result_photo3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pathPhoto3 ="";
				fileName3 =null;
				rel_result_photo3.setVisibility(View.GONE);
				CheckImagePosition();
			}
		});

		rel_photo3 = (RelativeLayout) findViewById(R.id.id_rel_photo3);
		rel_photo3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final Dialog dialog = new Dialog(WriteLostAds_t.this, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.dialog_camera);

				TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
				txt_choosePhoto.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
				        intent.setType("image/*");
				        intent.setAction(Intent.ACTION_GET_CONTENT);
						dialog.dismiss();
						// The first free slot is chosen. Example: only slot 1 filled sends the
						// pick to slot 2; nothing filled sends it to slot 1.
						if(fileName1 != null && fileName2 != null)
						{
							startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO3);
						}
						else
						{
							if(fileName1 != null)
							{
								startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO2);
							}
							else
							{
								startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
							}
						}
					}
				});
				
				TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
				txt_take_photo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Intent intent = new Intent(WriteLostAds_t.this, Capture.class);
						if(fileName1 != null && fileName2 != null)
						{
							startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3);
						}
						else
						{
							if(fileName1 != null)
							{
								startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2);
							}
							else
							{
								startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1);
							}
						}
					}
				});
				
				dialog.show();
			}
		});
		
		
		RelativeLayout rel_selectionDate = (RelativeLayout) findViewById(R.id.id_rel_selectionDate);
		rel_selectionDate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// showDialog(0) makes the activity call onCreateDialog with id 0, which builds the
				// date picker.
				showDialog(0);
			}
		});
		
		// The date picker starts from the current date, although txt_date stays blank until a date
		// is picked.
		final Calendar cal = Calendar.getInstance();
		// Date picker starts on today's date
		pYear = cal.get(Calendar.YEAR);
		pMonth = cal.get(Calendar.MONTH);
		pDay = cal.get(Calendar.DAY_OF_MONTH);

		// Requests the map asynchronously; this activity receives it in onMapReady.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		 mapFragment.getMapAsync(this);
	} // Fin du onCreate

	/**
	 * Moves name, path and preview forward after a slot is cleared and reloads the previews from
	 * the moved paths. Example: slots [a, b, c] with slot 1 cleared become [b, c, empty]; with
	 * slot 2 cleared they become [a, c, empty]; with slot 3 cleared nothing moves.
	 */
	private void CheckImagePosition()
	{
		if(fileName1== null)
		{
			if(fileName2 != null)
			{
				fileName1 = fileName2;
				pathPhoto1 = pathPhoto2;
				ImageView imageView1 = (ImageView) findViewById(R.id.id_img_result_photo1);
				imageView1.setImageBitmap(Tools.GetBitMap(pathPhoto1,Constants.optionSizeTablet));
				rel_result_photo1.setVisibility(View.VISIBLE);
				fileName2 = null;
				pathPhoto2 = null;
				rel_result_photo2.setVisibility(View.GONE);
				
				if(fileName3 != null)
				{
					fileName2 = fileName3;
					pathPhoto2 = pathPhoto3;
					ImageView imageView2 = (ImageView) findViewById(R.id.id_img_result_photo2);
					imageView2.setImageBitmap(Tools.GetBitMap(pathPhoto2,Constants.optionSizeTablet));
					rel_result_photo2.setVisibility(View.VISIBLE);
					fileName3=null;
					pathPhoto3=null;
					rel_result_photo3.setVisibility(View.GONE);
				}
			}
		}
		else
		{

			if(fileName2 == null)
			{

				if(fileName3 != null)
				{
					fileName2 = fileName3;
					pathPhoto2 = pathPhoto3;
					ImageView imageView2 = (ImageView) findViewById(R.id.id_img_result_photo2);
					imageView2.setImageBitmap(Tools.GetBitMap(pathPhoto2,Constants.optionSizeTablet));
					rel_result_photo2.setVisibility(View.VISIBLE);
					fileName3=null;
					pathPhoto3=null;
					rel_result_photo3.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Writes day/month/year plus a trailing space into txt_date; the month is zero-padded but the
	 * day is not. Example: pDay 5 and pMonth 2 give "5/03/" followed by the year.
	 */
	private void updateDisplay()
	{
		String pMonthString = "";
		// Month is 0 based so add 1
		if(pMonth+1<10)
		{
			pMonthString = "0" + ( pMonth + 1 );
		}
		else
		{
			pMonthString = ( pMonth + 1 ) + "";
		}
		
		
		txt_date.setText(new StringBuilder()
		.append(pDay).append("/").append(pMonthString).append("/").append(pYear).append(" "));
	}
	
	/**
	 * Reports whether the package manager lists the camera feature.
	 */
	private boolean isDeviceSupportCamera()
	{
		if (getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA))
		{
			// this device has a camera
			return true;
		} else
		{
			// no camera on this device
			return false;
		}
	}
	
	/**
	 * Only id 0 yields a dialog, the date picker seeded with the current pYear, pMonth and pDay;
	 * any other id returns null. The activity manages this dialog, so it is built once and shown
	 * again on later showDialog(0) calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		
		Dialog dialog = null;

		switch (id)
		{
		case 0:
			dialog = new DatePickerDialog(this, pDateSetListener, pYear,
					pMonth, pDay);
			break;

		}
		return dialog;
	}
	
	/**
	 * Each request code fills only its own slot, and only on RESULT_OK with a non-null data URI,
	 * so a cancelled pick leaves the slot as it was. Capture results use the URI path directly,
	 * while gallery picks are resolved to a file path through Tools.getPath.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1
				&& resultCode == RESULT_OK)
		{
			if (data != null)
			{
				if (data.getData() != null)
				{
					Uri uri = data.getData();
					this.pathPhoto1 = uri.getPath();

					ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo1);
					imageView.setImageBitmap(Tools.GetBitMap(this.pathPhoto1,Constants.optionSizeTablet));

					// The file name is the last path segment; for example, a path ending in
					// /photos/img_7.jpg gives img_7.jpg, which AddAds later puts into the server
					// name.
					String[] segments = this.pathPhoto1.split("/");
					fileName1 = segments[segments.length - 1];
					
					rel_result_photo1.setVisibility(View.VISIBLE);

				}
			}
		}
		
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2
				&& resultCode == RESULT_OK)
		{
			if (data != null)
			{
				if (data.getData() != null)
				{
					Uri uri = data.getData();
					this.pathPhoto2 = uri.getPath();

					ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo2);
					imageView.setImageBitmap(Tools.GetBitMap(this.pathPhoto2,Constants.optionSizeTablet));

					String[] segments = this.pathPhoto2.split("/");
					fileName2 = segments[segments.length - 1];

					rel_result_photo2.setVisibility(View.VISIBLE);

				}
			}
		}
		
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3
				&& resultCode == RESULT_OK)
		{
			if (data != null)
			{
				if (data.getData() != null)
				{
					Uri uri = data.getData();
					this.pathPhoto3 = uri.getPath();

					ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo3);
					imageView.setImageBitmap(Tools.GetBitMap(this.pathPhoto3,Constants.optionSizeTablet));

					String[] segments = this.pathPhoto3.split("/");
					fileName3 = segments[segments.length - 1];
					
					rel_result_photo3.setVisibility(View.VISIBLE);

				}
			}
		}

		if (requestCode == PICK_IMAGE_REQUEST_PHOTO1  && resultCode == RESULT_OK )
		{
			if (data != null)
			{
				if (data.getData() != null)
				{
					Uri uri = data.getData();
					Bitmap bitmap = null;
					// If getThumbnail throws or finds no row, the preview stays blank, but the
					// slot is still marked as filled.
					this.pathPhoto1 = Tools.getPath(getApplicationContext(), uri);
					try 
					{
						bitmap = getThumbnail(getContentResolver(),this.pathPhoto1);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}

					ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo1);
					imageView.setImageBitmap(bitmap);

					String[] segments = this.pathPhoto1.split("/");
					fileName1 = segments[segments.length - 1];
					
					rel_result_photo1.setVisibility(View.VISIBLE);

				}
			}
		}

		if (requestCode == PICK_IMAGE_REQUEST_PHOTO2  && resultCode == RESULT_OK )
		{
			if (data != null)
			{
				if (data.getData() != null)
				{
					Uri uri = data.getData();
					Bitmap bitmap = null;
					this.pathPhoto2 = Tools.getPath(getApplicationContext(), uri);
					try 
					{
						bitmap = getThumbnail(getContentResolver(),this.pathPhoto2);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}

					ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo2);
					imageView.setImageBitmap(bitmap);

					String[] segments = this.pathPhoto2.split("/");
					fileName2 = segments[segments.length - 1];
					
					rel_result_photo2.setVisibility(View.VISIBLE);

				}
			}
		}

		if (requestCode == PICK_IMAGE_REQUEST_PHOTO3  && resultCode == RESULT_OK )
		{
			if (data != null)
			{
				if (data.getData() != null)
				{
					Uri uri = data.getData();
					Bitmap bitmap = null;
					this.pathPhoto3 = Tools.getPath(getApplicationContext(), uri);
					try 
					{
						bitmap = getThumbnail(getContentResolver(),this.pathPhoto3);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}

					ImageView imageView3 = (ImageView) findViewById(R.id.id_img_result_photo3);
					imageView3.setImageBitmap(bitmap);

					String[] segments = this.pathPhoto3.split("/");
					fileName3 = segments[segments.length - 1];
					
					rel_result_photo3.setVisibility(View.VISIBLE);

				}
			}
		}
		
	} // fin onActivityResult
	
	/**
	 * Looks up the MediaStore image row whose DATA column equals the path and returns its micro
	 * thumbnail; a path without a matching row gives null.
	 */
	public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception 
	{
		Bitmap bitmap = null;
		String[] projection = new String[] { MediaStore.Images.ImageColumns._ID };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + "=?", new String[] { path }, null);

		if (cursor != null && cursor.moveToFirst()) 
		{
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			cursor.close();
			return MediaStore.Images.Thumbnails.getThumbnail(cr, id,MediaStore.Images.Thumbnails.MICRO_KIND, null);
		} 
		else 
		{
			cursor.close();
		}
		return bitmap;
	}

	/**
	 * Resolves a content URI to its DATA column through a CursorLoader run on the calling thread,
	 * reading only the first row.
	 */
	private String getRealPathFromURI(Uri contentUri)
	{

		CursorLoader loader = null;
		String result = "";

		String[] proj = { MediaStore.Images.Media.DATA };
		loader = new CursorLoader(this, contentUri, proj, null, null, null);

		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		result = cursor.getString(column_index);
		cursor.close();

		return result;
	}
	
	/**
	 * Runs every check, adds one message line per failure, shows them together in a single alert,
	 * and returns true only when no check failed. Order: a real category (position 0 is the
	 * placeholder), a non-blank title, a picked date, a description, a name, then e-mail validity,
	 * presence and match with its confirmation.
	 */
	private boolean CheckForm()
	{

		boolean validated = false;
		StringBuilder sb = new StringBuilder();
		// The local title hides the title field, so validation leaves the marker title untouched.
		String title = getString(R.string.error);
		int check = 0;

		if (mySpinner.getSelectedItemPosition() == 0)
		{
			sb.append(getString(R.string.dialogChooseCategory)).append("\n");
			check = 1;
		}

		
		if (edit_title.getText().toString().trim().length() == 0)
		{
			sb.append(getString(R.string.dialogChooseTitle)).append("\n");
			check = 1;
		}

		if (txt_date.getText().toString().trim().length() == 0)
		{
			sb.append(getString(R.string.dialogeChooseDate)).append("\n");
			check = 1;
		}

		if (edit_description.getText().toString().trim().length() == 0)
		{
			sb.append(getString(R.string.dialogChooseDescription)).append("\n");
			check = 1;
		}

		if (edit_pseudo.getText().toString().trim().length() == 0)
		{
			sb.append(getString(R.string.dialogChooseName)).append("\n");
			check = 1;
		}

		if (!Tools.isEmailValid(edit_email.getText().toString().trim()))
		{
			sb.append(getString(R.string.dialogEmailNotValide));
			sb.append("\n");
			check = 1;
		}

		// The confirmation is compared only when the e-mail is not blank; both sides are trimmed
		// and the comparison is case-sensitive.
		if (edit_email.getText().toString().trim().length() == 0)
		{
			sb.append(getString(R.string.dialogChooseEmail));
			sb.append("\n");
			check = 1;
		} else if (!edit_email.getText().toString().trim().equals(edit_confirmEmail.getText().toString().trim()))
		{
			sb.append(getString(R.string.dialogEmailDifferent));
			check = 1;
		}

		if (check == 1)
		{

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(sb.toString()).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else
		{
			validated = true;
		}
		return validated;
	} // Fin de CheckForm


	/**
	 * Ajout de la pub dans la base
	 */
	private void AddAds()
	{
		// Title, description, address and pseudo are Base64-encoded through Tools, while the
		// e-mail is lower-cased and sent as plain text. The category id comes from the spinner
		// position in MyApps.categoryList, and the coordinates are the ones stored by the last
		// reverse geocode.
		Ads ads = new Ads();
		ads.setTitle(Tools.Base64Encode(edit_title.getText().toString().trim()));
		ads.setDescription(Tools.Base64Encode(edit_description.getText().toString().trim()));
		ads.setAddress(Tools.Base64Encode(addresseString.trim()));
		ads.setIdPhone(MyApps.phoneId);
		
		ads.setIdCategory(MyApps.categoryList.get(mySpinner.getSelectedItemPosition()).getIdCategory());
		
		ads.setLatitude(latString);
		ads.setLongitude(longString);

		
		User user = new User();
		user.setPseudo(Tools.Base64Encode(edit_pseudo.getText().toString().trim()));
		user.setMail(edit_email.getText().toString().toLowerCase().trim());
		ads.setUser(user);

		// The timestamp has no separators and is shared by all photos of this post. Example:
		// pseudo P (its Base64 form), timestamp T and file a.jpg give the server name P_T_a.jpg.
		DateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
		String date = df.format(Calendar.getInstance().getTime());
		
		// check becomes 1 only when slot 1 holds a photo, and that value is sent as the gallery
		// id.
		int check = 0;
		if(fileName1 != null)
		{
			this.distantFileName1 = ads.getUser().getPseudo().trim() + "_" + date + "_" + fileName1;
			check = 1;
		}
		// Names from an earlier try go, so that a removed photo is not referenced.
		distantFileName2 = distantFileName3 = null;
		if(fileName2 != null)
		{
			this.distantFileName2 = ads.getUser().getPseudo().trim() + "_" + date + "_" + fileName2;
		}
		if(fileName3 != null)
		{
			this.distantFileName3 = ads.getUser().getPseudo().trim() + "_" + date + "_" + fileName3;
		}

		Gallery gallery = new Gallery();
		gallery.setIdGallery(check);
		gallery.setImage(distantFileName1);
		gallery.setImage2(distantFileName2);
		gallery.setImage3(distantFileName3);
		ads.setGallery(gallery);
		
		// All three dates are the untrimmed txt_date text, trailing space included.
		ads.setEffectDate(txt_date.getText().toString());
		ads.setCreationDate(txt_date.getText().toString());
		ads.setModificationDate(txt_date.getText().toString());
		ads.setBinValue(2);
		
		JSONObject jsonObject = new JSONObject();
		try
		{
			// The ad JSON is wrapped with a cas value of "2" and posted as the data field
			// alongside action Ads; the LinkedHashMap keeps that key order.
			jsonObject.put("cas","2");
			jsonObject.put("ads", ads.ToJson());

			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Ads");
			nameValuePairs.put("data", jsonObject.toString());

			// CommonTask posts to the url resource. doPreExecute shows the progress dialog,
			// onResult starts the photo chain at slot 1 or shows the success dialog when there are
			// no photos, and both error callbacks log, toast and dismiss the dialog.
			CommonTask mytest = new CommonTask(new I_CommonTask()
			{
				
				@Override
				public void onSystemError(final String msgError)
				{
					MyLog.Write("RecycleList : onSystemError", msgError);
					Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_SHORT).show();
					prgDialog.dismiss();
				}
				
				@Override
				public void onResult(final JSONObject json)
				{
					// When photos follow, the dialog stays up because the upload chain reuses it.
					if(fileName1 !=null)
					{
						uploadImage(pathPhoto1, distantFileName1,1);
					}
					else
					{
						InformationDialog();
						prgDialog.dismiss();
					}
					
				}
				
				@Override
				public void onCustomError(final int numError, final String msgError, final JSONObject json)
				{
					MyLog.Write("RecycleList : onCustomError", msgError);
					prgDialog.dismiss();
					Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void doPreExecute()
				{
					MyLog.Write("WriteLostAds", "doPreExecute AddAds");
					prgDialog.setMessage("Création de l'anonce");
					prgDialog.show();
				}
				
			}, getString(R.string.url), nameValuePairs, this ,"GetAds");

			// If building the JSON throws, nothing is sent and no message is shown.
			mytest.execute();
		} catch (JSONException e)
		{
		}
		
	} // Fin AddAds

	// Send information
	public void InformationDialog()
	{
		// Confirms the post. Share sends a plain-text recommendation through a chooser, and Close
		// dismisses the dialog and finishes the activity, which returns the user from the form.
		final Dialog informationDialog = new Dialog(this, R.style.FullHeightDialog);
		informationDialog.setContentView(R.layout.information);

		TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);
		txt_information.setText(getString(R.string.successLostPost));
		TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);
		btn_share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any failure to start the share chooser is swallowed and leaves the dialog open.
				try
				{
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "WIM");
					String sAux = getString(R.string.recommand);
					sAux = sAux + getString(R.string.playstore);
					shareIntent.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent.createChooser(shareIntent,getString(R.string.shareWith)));
				} catch (Exception e)
				{
				}
			}
		});

		TextView btn_close = (TextView) informationDialog.findViewById(R.id.id_btn_close);
		btn_close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				informationDialog.dismiss();
				finish();
			}
		});
		informationDialog.show();
	}
	
	// Uploads one photo of the ad
	public void uploadImage(String imgPath, String fileName, int index) {
		// Sets the server file name and records the chain position before encoding, because the
		// success handler reads indexPhoto after the POST. A null or empty path shows a toast and
		// ends the chain without the success dialog.
		params.put("filename", fileName );
		indexPhoto = index;
		if (imgPath != null && !imgPath.isEmpty()) {
			prgDialog.setMessage("Compression de l'image " + indexPhoto);
			prgDialog.show();
			// Convert image to String using Base64
			encodeImagetoString(imgPath);
			// When no image path is available
		} else {
			Toast.makeText(
					getApplicationContext(),"You must select image from gallery before you try to upload"
				, Toast.LENGTH_LONG).show();
		}
	}

	// AsyncTask - To convert Image to String
	public void encodeImagetoString(final String  imgPath ) {
		// Decodes the photo downsampled by Constants.optionSizeTablet off the UI thread,
		// compresses it to PNG and Base64-encodes it into encodedString; onPostExecute then adds
		// it to params and starts the POST. With an inSampleSize of 4, for instance, a 4000x3000
		// photo decodes as 1000x750; PNG is lossless, so the quality value of 50 does not change
		// the output.
		new AsyncTask<Void, Void, String>() {

			protected void onPreExecute() {

			};

			@Override
			protected String doInBackground(Void... params) {
				BitmapFactory.Options options = null;
				options = new BitmapFactory.Options();
				options.inSampleSize = Constants.optionSizeTablet;
				bitmap = BitmapFactory.decodeFile(imgPath ,options);
				// A file that is not a readable picture gives no bitmap and stops the upload.
				if (bitmap == null) return null;
				// Must compress the Image to reduce image size to make upload easy
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
				byte[] byte_arr = stream.toByteArray();
				// Encode Image to String
				encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
				return "";
			}

			@Override
			protected void onPostExecute(String msg) {
				// A null result means decoding failed: the dialog is hidden, a toast is shown and
				// no upload is made.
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
	 * Forwards to makeHTTPCall; encodeImagetoString uses it as the last step of each encode.
	 */
	public void triggerImageUpload() {
		makeHTTPCall();
	}

	// Make Http call to upload Image to the server
	public void makeHTTPCall() {
		// Posts params to the image upload URL. On success, indexPhoto chooses the next filled
		// slot or ends the chain. Example: photos in slots 1 and 2 mean success at 1 uploads 2,
		// then success at 2 finds fileName3 null and shows the success dialog. On failure, the
		// dialog is hidden, a toast names the status, and the later photos are not sent.
		prgDialog.setMessage("Transfert de l'image " + indexPhoto + "...");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(getString(R.string.imageUploadUrl),
				params, new AsyncHttpResponseHandler() {
					// When the response returned by REST has Http response code
					// '200'
					@Override
					public void onSuccess(String response) {
						// Upload the next photo, or hide the progress dialog when done
						switch(indexPhoto)
						{
							case 1:
							{
								if(fileName2 !=null)
								{
									uploadImage(pathPhoto2, distantFileName2,2);
								}
								else
								{
									prgDialog.hide();
									InformationDialog();
								}
								break;
							}
							case 2:
							{
								if(fileName3 !=null)
								{
									uploadImage(pathPhoto3, distantFileName3,3);
								}
								else
								{
									prgDialog.hide();
									InformationDialog();
								}
								break;
							}

							default:
								prgDialog.hide();
								InformationDialog();
								break;
						}
						
					}

					// When the response returned by REST has Http response code
					// other than '200' such as '404', '500' or '403' etc
					@Override
					public void onFailure(int statusCode, Throwable error,String content) {
						// Hide Progress Dialog
						prgDialog.hide();
						// When Http response code is '404'
						if (statusCode == 404) {
							Toast.makeText(getApplicationContext(),
									"Requested resource not found",
									Toast.LENGTH_LONG).show();
						}
						// When Http response code is '500'
						else if (statusCode == 500) {
							Toast.makeText(getApplicationContext(),
									"Something went wrong at server end",
									Toast.LENGTH_LONG).show();
						}
						// When Http response code other than 404, 500
						else {
							Toast.makeText(
									getApplicationContext(),
									"Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : "
											+ statusCode, Toast.LENGTH_LONG)
									.show();
						}
					}
				});
	}
	
//////////////////////////////////////////////////
	// Bouton retour dans la barre de navigation
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow closes the screen through finish, so the slide-out animation applies.
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	// Bouton retour dans la barre de navigation
	
	@Override
	public void finish() {
	    // The transition is set after super.finish, so every close, including the one after
	    // posting, slides right.
	    super.finish();
	    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
//////////////////////////////////////////////////
	

	@Override
	public void onMapReady(final GoogleMap map)
	{
		// Turns on the my-location layer, then chooses the first camera position: the ad being
		// modified, the stored app-wide location, or the first location fix when either stored
		// coordinate is 0. Every case uses zoom 15.
		map.setMyLocationEnabled(true);

		// If its for modify
		if(this.modifAds == 1)
		{
			 LatLng latLng = new LatLng(MyApps.ModifyAds.getLatitude(), MyApps.ModifyAds.getLongitude());
		        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15.0F);
		        map.animateCamera(cameraUpdate);
		}
		else
		{
			if ((MyApps.latitude == 0) || (MyApps.longitude == 0))
			{
				// The listener removes itself after the first fix, so later fixes do not pull the
				// camera away from where the user moved it; the fix is also stored in MyApps for
				// the next opening.
				map.setOnMyLocationChangeListener(new OnMyLocationChangeListener()
				{
					@Override
					public void onMyLocationChange(Location location)
					{
						LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
						MyApps.latitude = location.getLatitude();
						MyApps.longitude = location.getLongitude();
						CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15.0F);
						map.animateCamera(cameraUpdate);
						map.setOnMyLocationChangeListener(null);
					}
				});
			} else
			{
				LatLng latLng = new LatLng(MyApps.latitude, MyApps.longitude);
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15.0F);
				map.animateCamera(cameraUpdate);
			}
		}
		

		// Each camera change clears the map overlays and reverse-geocodes the new center, which
		// the fixed marker layout marks on screen. Only a returned address updates the address
		// field, addresseString and coordinates, so a failed lookup keeps the previous values.
		map.setOnCameraChangeListener(new OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition position)
			{
				center = map.getCameraPosition().target;
				map.clear();
				markerLayout.setVisibility(View.VISIBLE);

				GetLocationAsync geo = new GetLocationAsync(WriteLostAds_t.this, center.latitude,center.longitude, new I_GetLoacationTask()
				{
					@Override
					public void onResult(String addresse)
					{
						edit_address.setText(addresse);
						addresseString = addresse;
						// center is read when the result arrives, not when the lookup started.
						latString = center.latitude ;
						longString = center.longitude;
					}
					
					@Override
					public void onSystemError(String msgError)
					{
					}
				});
				geo.execute();
			}
		});

		// ajout detection du bouton de localisation perso
		map.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener()
		{
			@Override
			public boolean onMyLocationButtonClick()
			{
				// Returning false keeps the default behaviour of moving the camera to the user's
				// location.
				// Before the first fix there is no location to take.
				if (map.getMyLocation() == null) return false;
				// The location is stored app-wide so the next opening of the screen can start
				// there without waiting for a fix.
				MyApps.latitude = map.getMyLocation().getLatitude();
				MyApps.longitude = map.getMyLocation().getLongitude();
				return false;
			}
		});
		
		edit_address.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing focus and requesting it again with select-all on makes a tap select the
				// whole address for retyping.
				edit_address.setSelectAllOnFocus(true);
				edit_address.clearFocus();
				edit_address.requestFocus();
			}
		});
		
		// On the search action, hides the keyboard, forward-geocodes the typed text on the calling
		// thread, and asks whether to move the map to the match.
		edit_address.setOnEditorActionListener(new OnEditorActionListener()
		{
			public String address;
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if ( actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					String addressToFind = edit_address.getText().toString();
					
			        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					MyGeocoder myGeocoder = new MyGeocoder(getApplicationContext());
					List<Address> addList = myGeocoder.getGeocoderAddressByAddressName(getApplicationContext(), edit_address.getText().toString());
					
					if(addList != null)
					{
						 // When there are several matches, the loop keeps the last one in addBase
						 // and address, so the dialog shows and uses only that match.
						 for (Address add : addList)
						  {
							 	addBase = add;
							 	StringBuilder sb = new StringBuilder();
								if (add.getAddressLine(0) != null)
								{
									sb.append(add.getAddressLine(0)+ " " );	
								}
								if(add.getPostalCode()!= null)
								{
									sb.append(add.getPostalCode() + " " );	
								}
								// The locality is appended only when it differs from the first
								// address line, ignoring case.
								if(add.getLocality() != null && !add.getLocality().equalsIgnoreCase(add.getAddressLine(0)))
								{
									sb.append(add.getLocality());
								}
								address = sb.toString();
						  }
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(WriteLostAds_t.this, R.style.myDialog));
						alertDialogBuilder.setTitle(getString(R.string.useAddress));
						alertDialogBuilder.setMessage(address)
								.setCancelable(false)
								.setPositiveButton(getString(R.string.yes),
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id)
											{
												dialog.cancel();
												map.clear();
												// Moving the camera fires the camera change
												// listener, which reverse-geocodes the new center
												// and refills the address field and coordinates.
												CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(addBase.getLatitude(),addBase.getLongitude()), 15.0F);
												map.animateCamera(cameraUpdate);
											}
										}).setNegativeButton(getString(R.string.no), 
											new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int id)
												{
													dialog.cancel();
												}
											});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
							
					}
					else
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(WriteLostAds_t.this, R.style.myDialog));
						alertDialogBuilder.setTitle(getString(R.string.noFindAddress));
						alertDialogBuilder.setMessage(address)
								.setCancelable(false)
								
								.setNegativeButton(getString(R.string.ok), 
											new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int id)
												{
													dialog.cancel();
												}
											});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						
					}
					// Returning true consumes the search action; other editor actions return false
					// and keep their default handling.
					return true;
				}
				return false;
				
			}
		});
		
	}

}
