/*
 * Lets a tablet user post a new office ("bureau") entry, with a category, text fields, contact
 * details and a place picked on a map. onCreate builds the form and a category spinner whose first
 * entry is a placeholder, then asks for the map; onMapReady centres the camera and, after every
 * camera move, looks up the address of the map centre. That lookup fills addresseString, latString
 * and longString, which CheckForm requires and AddBureau sends, so nothing can be posted until at
 * least one lookup has returned. The post button checks the network, validates the form, and sends
 * Base64-encoded fields through CommonTask; on success InformationDialog offers sharing and then
 * closes the screen.
 */
package tablet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dorretor.wim.R;
import com.loopj.android.http.RequestParams;

import common.adapter.SpinnerCategoryAdapter;
import common.dal.Bureau;
import common.dal.Category;
import common.dal.User;
import common.myInterfaces.I_CommonTask;
import common.myInterfaces.I_GetLoacationTask;
import common.task.CommonTask;
import common.task.GetLocationAsync;
import common.tools.Constants;
import common.tools.MyGeocoder;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import smartphone.MainActivity;

/**
 * Écran d'ajout Bureau pour Tablet
 * 
 */
public class WriteBureau_t extends AppCompatActivity implements OnMapReadyCallback
{

	private View view;
	private static final String TAG = MainActivity.class.getSimpleName();

	private EditText edit_title;
	private EditText edit_description;
	private EditText edit_pseudo;
	private EditText edit_email;
	private EditText edit_confirmEmail;
	private TextView txt_position;
	private LinearLayout markerLayout;
	private ImageView imgMarker;

	private TextView txt_post;

	private int POSITION_REQUEST = 4;
	private Spinner mySpinner;

	private Toolbar toolbar;

	private String latitude;
	private String longitude;
	/**
	 * Map-centre coordinates captured when the address lookup returned; they stay null until the
	 * first lookup result and are what AddBureau sends as latitude and longitude.
	 */
	private Double latString;
	private Double longString;
	/**
	 * Latest camera target, overwritten on each camera change; the lookup callback reads it when
	 * it returns, not when the lookup started, so the stored coordinates are those of the most
	 * recent move.
	 */
	private LatLng center;

	private EditText edit_address;
	private Geocoder geocoder;
	private List<Address> addresses;
	/**
	 * Reverse-geocoded text of the map centre; null until the first lookup result, which CheckForm
	 * reports as no position chosen.
	 */
	private String addresseString;
	/**
	 * Last Address from a typed-address search; the Yes button of the confirmation dialog moves
	 * the camera to it.
	 */
	private Address addBase;

	java.lang.String fileName1, fileName2, fileName3;
	private String pathPhoto1, pathPhoto2, pathPhoto3;
	private int indexPhoto;
	Bitmap bitmap;
	java.lang.String encodedString;
	private ProgressDialog prgDialog;

	java.lang.String distantFileName1;
	java.lang.String distantFileName2;
	java.lang.String distantFileName3;
	RequestParams params = new RequestParams();

	private Bitmap myMarker;

	private String address;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.write_bureau_t2);
		
		 // Hack pour le scroll dans le scrollview
        final ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollView6); 
        ((ImageView) findViewById(R.id.transparent_image)).setOnTouchListener(new View.OnTouchListener() {

             // For DOWN and MOVE the scroll view is told not to intercept and false leaves the
             // event unconsumed, so the view under this transparent image can take the drag; on UP
             // interception is handed back to the scroll view and the event is consumed.
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 int action = event.getAction();
                 switch (action) 
                 {
                     case MotionEvent.ACTION_DOWN:

                             mScrollView.requestDisallowInterceptTouchEvent(true);
                             return false;

                     case MotionEvent.ACTION_UP:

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

		// Obtain the shared Tracker instance.
		MyApps application = (MyApps) getApplication();
		// Sends one screen-view hit under the name WriteBureau each time this screen is created.
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("WriteBureau");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Boîte de progression pour l'envoi.
		prgDialog = new ProgressDialog(this);
		// Set Cancelable as False
		prgDialog.setCancelable(false);

		// Création de la barre de menu.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The Up arrow arrives as android.R.id.home in onOptionsItemSelected, which calls
		// finish().
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.addBureau));

		mySpinner = (Spinner) findViewById(R.id.id_spinner_category);

		// Ajout de la mention "Choisir la catégorie" dans le spinner
		Category initCat = new Category();
		// Id 0 marks the placeholder entry; CheckForm rejects spinner position 0, so it can never
		// be posted as a category.
		initCat.setIdCategory(0);
		initCat.setName(getString(R.string.chooseCategorie));
		initCat.setMarker(getString(R.string.choosecategoryMarker));
		ArrayList<Category> initCategoryList = new ArrayList<Category>();
		initCategoryList.add(initCat);
		// On a later opening the shared list already begins with the placeholder, so this produces
		// [placeholder, placeholder, A, B] before the next check trims index 1.
		initCategoryList.addAll(MyApps.categoryBureau);
		// The placeholder an earlier opening put first is not repeated.
		if (initCategoryList.size() > 1 && initCategoryList.get(1).getIdCategory() == 0) initCategoryList.remove(1);
		// Writing the list back to the shared static keeps spinner positions equal to
		// MyApps.categoryBureau indices, which onItemSelected and AddBureau rely on. Example:
		// loaded categories A and B give [placeholder, A, B], and position 2 maps to B.
		MyApps.categoryBureau = initCategoryList;

		// Remplissage du spinner
		mySpinner.setAdapter(new SpinnerCategoryAdapter(this, R.layout.category_item, MyApps.categoryBureau, this));

		mySpinner.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Hides the soft keyboard when the spinner is touched; returning false lets the
				// spinner still handle the touch and open.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = WriteBureau_t.this.getCurrentFocus();
				if (focus != null)
				{
					inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}

		});

		mySpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Chargement du marker
				myMarker = MyApps.imageLoader.loadImageSync(MyApps.categoryBureau.get(position).getMarker());
				// The marker image is loaded synchronously on the UI thread, then scaled to the
				// square tablet marker size.
				imgMarker.setImageBitmap(Tools.resizeMapIcons(myMarker, Constants.markerSize_tablette, Constants.markerSize_tablette));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		edit_title = (EditText) findViewById(R.id.id_edit_title);
		edit_description = (EditText) findViewById(R.id.id_edit_description);
		edit_pseudo = (EditText) findViewById(R.id.id_edit_pseudo);
		edit_email = (EditText) findViewById(R.id.id_edit_email);
		edit_confirmEmail = (EditText) findViewById(R.id.id_edit_confirm_email);
		imgMarker = (ImageView) findViewById(R.id.imageView1);
		markerLayout = (LinearLayout) findViewById(R.id.locationMarker);
		edit_address = (EditText) findViewById(R.id.id_edit_address);

		txt_post = (TextView) findViewById(R.id.id_btn_post);
		txt_post.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Offline, the form is not validated and only a toast is shown; online, AddBureau
				// runs only when CheckForm returns true.
				if(Tools.IsNetworkConnected(getApplicationContext()))
				{
					if(CheckForm())
					{
						AddBureau();
					}
				}
				else
				{
					Toast.makeText(WriteBureau_t.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Ajout d'une map.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map-related listeners, including the address search on edit_address, are only
		// attached in onMapReady, so they are inactive until the map is ready.
		mapFragment.getMapAsync(this);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Applies the slide-out transition on every close path, including the Up arrow and the
		// close button of the success dialog.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// Contrôle de la validité du Formulaire.
	private boolean CheckForm()
	{
		// Every check runs and appends its own message, so the user sees all problems in one
		// dialog; valid becomes true only if no check set erreur.
		boolean valid = false;
		int erreur = 0;
		StringBuilder message = new StringBuilder();
		String titleError = getString(R.string.error);

		// Position 0 is the placeholder inserted in onCreate.
		if (mySpinner.getSelectedItemPosition() == 0)
		{
			erreur = 1;
			message.append(getString(R.string.dialogChooseCategory) + "\n");
		}

		if (edit_title.getText().toString().trim().length() == 0)
		{
			erreur = 1;
			message.append(getString(R.string.dialogChooseTitle) + "\n");
		}
		if (edit_description.getText().toString().trim().length() == 0)
		{
			erreur = 1;
			message.append(getString(R.string.dialogChooseDescriptionService) + "\n");
		}
		if (edit_pseudo.getText().toString().trim().length() == 0)
		{
			erreur = 1;
			message.append(getString(R.string.dialogChooseName) + "\n");
		}

		if (!Tools.isEmailValid(edit_email.getText().toString().trim()))
		{
			erreur = 1;
			message.append(getString(R.string.dialogEmailNotValide));
			message.append("\n");
		}
		if (edit_email.getText().toString().trim().length() == 0)
		{
			erreur = 1;
			message.append(getString(R.string.dialogChooseEmail));
			message.append("\n");
		}
		else
		{
			// Only compared when an email was entered; both sides are trimmed, so a trailing space
			// in either field does not count as a difference.
			if (!edit_email.getText().toString().trim().equals(edit_confirmEmail.getText().toString().trim()))
			{
				erreur = 1;
				message.append(getString(R.string.dialogEmailDifferent));
			}
		}
		// The place comes from the first address lookup of the map centre.
		if (addresseString == null)
		{
			erreur = 1;
			message.append(getString(R.string.dialogChoosePosition));
			message.append("\n");
		}


		// Si formulaire invalide, affichage des erreurs
		if (erreur == 1)
		{
			// A non-cancelable dialog with a single OK button; CheckForm returns false, so the
			// caller sends nothing.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));

			// set title
			alertDialogBuilder.setTitle(titleError).setMessage(message.toString()).setCancelable(false)

					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// if this button is clicked, just close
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
			valid = true;
		}

		return valid;
	}

	// Ajout d'un bureau.
	private void AddBureau()
	{
		Bureau bureau = new Bureau();
		// Title, description, address and pseudo are Base64-encoded before sending; the email is
		// sent as typed, without encoding or trimming.
		bureau.setTitle(Tools.Base64Encode(edit_title.getText().toString().trim()));
		bureau.setDescription(Tools.Base64Encode(edit_description.getText().toString().trim()));
		bureau.setAddress(Tools.Base64Encode(addresseString.trim()));
		// The category id is read at the spinner's position in the shared list, which matches
		// because onCreate set the adapter from that same list.
		bureau.setIdCategory(MyApps.categoryBureau.get(mySpinner.getSelectedItemPosition()).getIdCategory());
		try
		{
			// Coordinates come from the last reverse lookup of the map centre, not from the
			// address field, which the user can edit.
			bureau.setLatitude(latString);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}

		bureau.setLongitude(longString);

		User user = new User();
		user.setPseudo(Tools.Base64Encode(edit_pseudo.getText().toString().trim()));
		user.setMail(edit_email.getText().toString());
		bureau.setUser(user);

		JSONObject jsonObject = new JSONObject();

		try
		{
			// The bureau JSON is nested under "bureau" with "cas" 2, and the whole object is sent
			// as a string in the "data" field next to action "Bureau"; the LinkedHashMap keeps
			// action before data.
			jsonObject.put("cas", "2");
			jsonObject.put("bureau", bureau.ToJson());

			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Bureau");
			nameValuePairs.put("data", jsonObject.toString());

			// The progress dialog is shown before the request and dismissed on every outcome;
			// errors are shown as a toast, and only onResult opens the success dialog.
			CommonTask mytest = new CommonTask(new I_CommonTask()
			{
				@Override
				public void doPreExecute()
				{
					MyLog.Write("WriteBureau", "doPreExecute AddBureau");
					prgDialog.setMessage("Envoi en cours.");
					prgDialog.show();
				}

				@Override
				public void onSystemError(String msgError)
				{
					MyLog.Write("RecycleList : onSystemError", msgError);
					Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_SHORT).show();
					prgDialog.dismiss();
				}

				@Override
				public void onCustomError(int numError, String msgError, JSONObject json)
				{
					MyLog.Write("RecycleList : onCustomError", msgError);
					prgDialog.dismiss();

					Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResult(JSONObject json)
				{
					InformationDialog();
					prgDialog.dismiss();
				}

			}, getString(R.string.url), nameValuePairs, this, "AddBureau");
			// If building the JSON throws, the empty catch below skips this call, so nothing is
			// sent and no message is shown.
			mytest.execute();
		}
		catch (JSONException ex)
		{
		}
	}

	// Génération d'une boite de dialog si le bureau a été correctement ajouté.
	public void InformationDialog()
	{
		
		// Success dialog with two buttons: share recommends the app through a plain-text chooser,
		// and close ends this screen.
		final Dialog informationDialog = new Dialog(this, R.style.FullHeightDialog);
		informationDialog.setContentView(R.layout.information);

		TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);
		txt_information.setText(getString(R.string.successBureauPost));

		TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);
		btn_share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// The shared text is the recommendation string followed by the store-link
					// string; any exception from starting the chooser is ignored, leaving the
					// dialog open.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, "WIM");
					String sAux = getString(R.string.recommand);
					sAux = sAux + getString(R.string.playstore);
					i.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent.createChooser(i, getString(R.string.shareWith)));
				}
				catch (Exception e)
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
				// Dismissing before finish() keeps the dialog from outliving the activity;
				// finish() also plays the slide transition.
				informationDialog.dismiss();
				WriteBureau_t.this.finish();
			}
		});

		informationDialog.show();
	}

	////////////////////////////////////////////////////////////////////
	// Activation de la touche retour.
	////////////////////////////////////////////////////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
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

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// MAP
	//////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onMapReady(final GoogleMap map)
	{
		// Shows the my-location layer and button; the camera then starts either from the cached
		// coordinates or from the first location fix.
		map.setMyLocationEnabled(true);

		// A cached value of exactly 0 in either coordinate counts as unknown, so the camera waits
		// for a fix instead.
		if(MyApps.latitude != 0 && MyApps.longitude != 0)
		{
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(MyApps.latitude, MyApps.longitude), 15);
			map.animateCamera(cameraUpdate);
		}
		else
		{
			map.setOnMyLocationChangeListener(new OnMyLocationChangeListener()
			{
				@Override
				public void onMyLocationChange(Location location)
				{
					LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
					MyApps.latitude = location.getLatitude();
					MyApps.longitude = location.getLongitude();
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
					map.animateCamera(cameraUpdate);
					// Removing the listener after the first fix keeps later fixes from pulling the
					// camera away from where the user has panned.
					map.setOnMyLocationChangeListener(null);
				}
			});
		}

		map.setOnCameraChangeListener(new OnCameraChangeListener()
		{

			@Override
			public void onCameraChange(CameraPosition arg0)
			{
				// Fires after any camera move, including the animations above and the Yes button
				// of the address search, so each one starts a new reverse lookup of the centre.
				center = map.getCameraPosition().target;
				map.clear();

				// Markers are cleared and the fixed marker overlay is shown instead, so the chosen
				// point is always the map centre.
				markerLayout.setVisibility(View.VISIBLE);

				// Récuperation de l'adresse
				GetLocationAsync myTask = new GetLocationAsync(WriteBureau_t.this, center.latitude, center.longitude, new I_GetLoacationTask()
				{
					@Override
					public void onResult(String address)
					{
						// A result updates the visible field and the three values that AddBureau
						// sends together; on a system error the previous values stay unchanged.
						edit_address.setText(address);
						addresseString = address;
						latString = center.latitude;
						longString = center.longitude;
					}

					@Override
					public void onSystemError(String msgError)
					{
					}
				});
				myTask.execute();
			}
		});

		map.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener()
		{
			@Override
			public boolean onMyLocationButtonClick()
			{
				// Before the first fix there is no location to take.
				if (map.getMyLocation() == null) return false;
				// Caches the current fix for later openings; returning false keeps the map's
				// default behaviour of moving the camera to that location.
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
				// select edittext
				edit_address.setSelectAllOnFocus(true);
				edit_address.clearFocus();
				edit_address.requestFocus();
			}
		});

		edit_address.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			// Field of this listener, so it keeps its value from one search to the next.
			public String address;

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// On the search key, the typed text is forward-geocoded; other editor actions
				// return false and get default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					String location = edit_address.getText().toString();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Get address coordonate.
					MyGeocoder gpstracker = new MyGeocoder(WriteBureau_t.this.getApplicationContext());
					List<Address> addList = gpstracker.getGeocoderAddressByAddressName(getApplicationContext(), edit_address.getText().toString());

					if (addList != null)
					{
						// Each pass overwrites addBase and address, so both end up describing the
						// last result. Example: line L, postal code P and locality C give "L P C";
						// if the locality equals L it is left out, giving "L P ".
						for (Address add : addList)
						{
							addBase = add;
							StringBuilder sb = new StringBuilder();

							if (add.getAddressLine(0) != null)
							{
								sb.append(add.getAddressLine(0) + " ");
							}
							if (add.getPostalCode() != null)
							{
								sb.append(add.getPostalCode() + " ");
							}
							if (add.getLocality() != null && !add.getLocality().equalsIgnoreCase(add.getAddressLine(0)))
							{
								sb.append(add.getLocality());
							}

							address = sb.toString();
						}

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(WriteBureau_t.this, R.style.myDialog));

						// set title
						alertDialogBuilder.setTitle(getString(R.string.useAddress)).setMessage(address).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								map.clear();
								// Moving the camera triggers the camera-change lookup, so the
								// stored address is the reverse-geocoded text of this point, not
								// the text the user typed.
								CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(addBase.getLatitude(), addBase.getLongitude()), 15);
								map.animateCamera(cameraUpdate);
							}
						}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// if this button is clicked, just close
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
						// The message reuses this listener's address field, so it shows text from
						// an earlier search made on this screen.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(WriteBureau_t.this, R.style.myDialog));

						// set title
						alertDialogBuilder.setTitle(getString(R.string.noFindAddress)).setMessage(address).setCancelable(false)
								.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										// if this button is clicked, just close
										dialog.cancel();
									}
								});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
					}
					// Consuming the search action stops the editor from running its default action
					// for it.
					return true;
				}
				else
				{
					return false;
				}
			}
		});
	}
}
