/*
 * Runs a form screen where the user posts a "bureau" entry. The user picks a category from a
 * spinner, fills in a title, a description, a name and the email twice, and chooses a position in
 * MapsPositionFix, which is started for a result. The post button checks the network and then
 * CheckForm. AddBureau then builds a Bureau and a User, Base64-encodes most of the text, wraps it
 * in JSON and sends it through CommonTask. On success, InformationDialog offers sharing, and its
 * close button finishes the activity. The address and coordinate fields are set by
 * onActivityResult and read by AddBureau. The static MyApps.categoryBureau list is rebuilt here
 * and indexed by spinner position.
 */
package smartphone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorretor.wim.R;
import com.loopj.android.http.RequestParams;

import common.adapter.SpinnerCategoryAdapter;
import common.dal.Bureau;
import common.dal.Category;
import common.dal.User;
import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteBureau extends ActionBarActivity {

	private static final String TAG = MainActivity.class.getSimpleName();
	private Toolbar toolbar;

	private Spinner mySpinner;
	private EditText edit_title;
	private EditText edit_description;
	private EditText edit_pseudo;
	private EditText edit_email;
	private EditText edit_confirmEmail;
	private TextView txt_post;
	private TextView txt_position;
	/**
	 * These start as null and are only filled by onActivityResult from the position picker's
	 * result; AddBureau reads all three.
	 */
	private String addresseString, latString, longString;
	/**
	 * Request code sent with the map picker intent and matched again in onActivityResult.
	 */
	private int POSITION_REQUEST = 4;
	private String[] mydata1;
	
	private View view;
	private ProgressDialog prgDialog;

	String fileName1, fileName2, fileName3;
	private String pathPhoto1, pathPhoto2, pathPhoto3;
	String encodedString, distantFileName1, distantFileName2, distantFileName3;
	RequestParams params = new RequestParams();
	Bitmap bitmap;
	private int indexPhoto;
	private int PICK_IMAGE_REQUEST_PHOTO1 = 1;
	private int PICK_IMAGE_REQUEST_PHOTO2 = 2;
	private int PICK_IMAGE_REQUEST_PHOTO3 = 3;

	private RelativeLayout rel_photo1;
	private RelativeLayout rel_photo2;
	private RelativeLayout rel_photo3;
	static final int DATE_DIALOG_ID = 0;
	private int pYear;
	private int pMonth;
	private int pDay;

	private TextView txt_date;

	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1 = 100;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2 = 200;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3 = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.write_bureau);

		// Get tracker.
		MyApps application = (MyApps) getApplication();
		Tracker mTracker = application.getDefaultTracker();

		mTracker.setScreenName("WriteBureau");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// One progress dialog is reused for the send. It is not cancelable, so it stays up until a
		// CommonTask callback dismisses it.
		prgDialog = new ProgressDialog(WriteBureau.this);
		prgDialog.setCancelable(false);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Setting toolbar as the ActionBar with setSupportActionBar() call
		setSupportActionBar(toolbar);

		// any further changes must be done after setSupportActionBar is
		// called...
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.addBureau));

		mySpinner = (Spinner) findViewById(R.id.id_spinner_category);

		// Placeholder entry shown first in the category spinner
		Category initCat = new Category();
		initCat.setIdCategory(0);
		initCat.setName(getString(R.string.chooseCategorie));
		initCat.setMarker(getString(R.string.choosecategoryMarker));

		ArrayList<Category> initCategoryList = new ArrayList<Category>();
		initCategoryList.add(initCat);
		// Example: the static list [A, B] becomes [P, A, B]. On the next opening the static list
		// already starts with P, so the new list is [P, P, A, B] before the check below trims it.
		initCategoryList.addAll(MyApps.categoryBureau);
		// The placeholder an earlier opening put first is not repeated.
		if (initCategoryList.size() > 1 && initCategoryList.get(1).getIdCategory() == 0) initCategoryList.remove(1);
		// The list is stored back into the static field, so AddBureau indexes the same list the
		// adapter shows and spinner position equals list index.
		MyApps.categoryBureau = initCategoryList;
		mySpinner.setAdapter(new SpinnerCategoryAdapter(this,
				R.layout.category_item, MyApps.categoryBureau, this));

		// Hides the soft keyboard when the spinner is touched; returning false lets the touch
		// still open the spinner's drop-down.
		mySpinner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				return false;
			}
		});

		edit_title = (EditText) findViewById(R.id.id_edit_title);
		edit_description = (EditText) findViewById(R.id.id_edit_description);
		edit_pseudo = (EditText) findViewById(R.id.id_edit_pseudo);
		edit_email = (EditText) findViewById(R.id.id_edit_email);
		edit_confirmEmail = (EditText) findViewById(R.id.id_edit_confirm_email);

		txt_position = (TextView) findViewById(R.id.id_edit_position);

		txt_post = (TextView) findViewById(R.id.id_btn_post);
		txt_post.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The network is tested before validation. With no connection only a toast appears
				// and the form is not checked.
				if (Tools.IsNetworkConnected(getApplicationContext())) {

					if (CheckForm()) // On vérifie que le formulaire est
										// remplie
										// correctement
					{

						AddBureau();

					}
				} else {
					Toast.makeText(WriteBureau.this,
							getString(R.string.checkNetworkConnexion),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		txt_position.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// A category must be chosen before a position can be picked, because the selected
				// category is passed to the map screen.
				if (mySpinner.getSelectedItemPosition() == 0) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							new ContextThemeWrapper(WriteBureau.this,
									R.style.myDialog));

					alertDialogBuilder
							.setTitle(WriteBureau.this.getString(R.string.error));
					alertDialogBuilder
							.setMessage(
									WriteBureau.this
											.getString(R.string.dialogChooseCategory))
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											dialog.cancel(); // Cancels the
																// alert
																// dialog

										}
									});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				} else {
					if (Tools.IsNetworkConnected(getApplicationContext())) {
						Intent intentDetailProduct = new Intent(
								WriteBureau.this, MapsPositionFix.class);

						// This passes the spinner position, not the category id. Because the
						// placeholder holds position 0, position 1 is the first real category.
						int category = mySpinner.getSelectedItemPosition();

						intentDetailProduct.putExtra("CATEGORYID", category);
						intentDetailProduct.putExtra("TYPEOBJECTID", 2);

						// The chosen address and coordinates come back through onActivityResult
						// under POSITION_REQUEST.
						startActivityForResult(intentDetailProduct,
								POSITION_REQUEST);

						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						Toast.makeText(WriteBureau.this,
								getString(R.string.checkNetworkConnexion),
								Toast.LENGTH_SHORT).show();
					
					}
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the position request is handled. A cancelled or failed result leaves any earlier
		// address and coordinates unchanged.
		if (requestCode == POSITION_REQUEST) {

			if (resultCode == Activity.RESULT_OK) {

				addresseString = data.getStringExtra("ADDRESSE");
				latString = data.getStringExtra("LATITUDE");
				longString = data.getStringExtra("LONGITUDE");

				// Showing the address makes txt_position non-empty, which is how CheckForm knows a
				// position was picked.
				txt_position.setText(addresseString);

			}

		}
	}

	/**
	 * Runs every rule rather than stopping at the first failure, appending one line per failing
	 * rule, and shows them together in a single alert. Returns true only when no rule failed.
	 */
	private boolean CheckForm() {
		boolean result = false;

		StringBuilder message = new StringBuilder();

		String title = getString(R.string.error);
		boolean isError = false;

		if (mySpinner.getSelectedItemPosition() == 0) {
			message.append(getString(R.string.dialogChooseCategory)).append(
					"\n");
			isError = true;
		}

		if (edit_title.getText().toString().trim().length() == 0) {
			message.append(getString(R.string.dialogChooseTitle)).append("\n");
			isError = true;
		}

		if (txt_position.getText().toString().trim().length() == 0) {
			message.append(getString(R.string.dialogChoosePosition)).append(
					"\n");
			isError = true;
		}

		if (edit_description.getText().toString().trim().length() == 0) {
			message.append(getString(R.string.dialogChooseDescription))
					.append("\n");
			isError = true;
		}

		if (edit_pseudo.getText().toString().trim().length() == 0) {
			message.append(getString(R.string.dialogChooseName)).append("\n");
			isError = true;
		}

		// This validity check is independent of the emptiness check below, so an empty email can
		// add both messages if Tools.isEmailValid rejects empty strings.
		if (!Tools.isEmailValid(edit_email.getText().toString().trim())) {
			message.append(getString(R.string.dialogEmailNotValide));
			message.append("\n");
			isError = true;
		}

		if (edit_email.getText().toString().trim().length() == 0) {
			message.append(getString(R.string.dialogChooseEmail));
			message.append("\n");
			isError = true;
		} else if (!edit_email.getText().toString().trim()
				.equals(edit_confirmEmail.getText().toString().trim())) {
			message.append(getString(R.string.dialogEmailDifferent));
			isError = true;
		}

		if (isError) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(WriteBureau.this,
							R.style.myDialog));

			alertDialogBuilder.setTitle(title);
			alertDialogBuilder
					.setMessage(message.toString())
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.cancel(); // Cancels the alert

								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} else {
			result = true;

		}

		return result;
	}

	/**
	 * Called only after CheckForm succeeds, which implies a position was picked and the coordinate
	 * strings are set. Title, description, address and name are Base64-encoded through Tools; the
	 * email is sent as typed, untrimmed.
	 */
	private void AddBureau() {

		Bureau bureau = new Bureau();
		bureau.setTitle(Tools.Base64Encode(edit_title.getText().toString()
				.trim()));
		bureau.setDescription(Tools.Base64Encode(edit_description.getText()
				.toString().trim()));
		bureau.setAddress(Tools.Base64Encode(addresseString.trim()));
		// The category id is looked up in the static list at the spinner position, the same order
		// the adapter displays.
		bureau.setIdCategory(MyApps.categoryBureau.get(
				mySpinner.getSelectedItemPosition()).getIdCategory());

		try {
			// If the latitude text does not parse, the exception is printed and the bureau keeps
			// whatever latitude it had by default.
			Double lat = Double.parseDouble(latString);
			bureau.setLatitude(lat);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		bureau.setLongitude(Double.parseDouble(longString));

		User user = new User();
		user.setPseudo(Tools.Base64Encode(edit_pseudo.getText().toString()
				.trim()));
		user.setMail(edit_email.getText().toString());
		bureau.setUser(user);

		JSONObject jsonObject = new JSONObject();

		try {
			// The payload is {"cas":"2","bureau":...}, where the bureau value comes from
			// Bureau.ToJson.
			jsonObject.put("cas", "2");
			jsonObject.put("bureau", bureau.ToJson());
			// Json as string
			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Bureau");
			nameValuePairs.put("data", jsonObject.toString());

			// CommonTask drives the callbacks. doPreExecute shows the progress dialog. Both error
			// callbacks toast the message and dismiss the dialog. onResult opens the success
			// dialog and then dismisses the progress dialog.
			CommonTask mytest = new CommonTask(new I_CommonTask() {

				public void doPreExecute() {

					MyLog.Write("WriteBureau", "doPreExecute AddBureau");

					// set progressBar message
					prgDialog.setMessage("Envoi en cours.");

					prgDialog.show();

				}

				public void onSystemError(String msgError) {
					MyLog.Write("RecycleList : onSystemError", msgError);
					Toast.makeText(getApplicationContext(), msgError,
							Toast.LENGTH_SHORT).show();
					prgDialog.dismiss();

				}

				public void onCustomError(int numError, String msgError,
						JSONObject json) {
					MyLog.Write("RecycleList : onCustomError", msgError);

					prgDialog.dismiss();

					Toast.makeText(getApplicationContext(), msgError,
							Toast.LENGTH_SHORT).show();

				}

				public void onResult(JSONObject json) {

					 InformationDialog();

					prgDialog.dismiss();

				}

			}, getString(R.string.url), nameValuePairs, this, "AddBureau");

			// 3} Execution du Callable (AsyncTask task)-----------------------
			mytest.execute(new Void[0]);

		} catch (JSONException e) {

		}

	}

	/**
	 * Success dialog built from the information layout. Its share button sends a plain-text
	 * chooser intent, and its close button dismisses the dialog and ends the activity.
	 */
	public void InformationDialog() {

		// custom dialog
		final Dialog informationDialog = new Dialog(this,
				R.style.FullHeightDialog);
		informationDialog.setContentView(R.layout.information);

		final TextView txt_information = (TextView) informationDialog
				.findViewById(R.id.id_txt_information);

		txt_information.setText(getString(R.string.successBureauPost));

		final TextView btn_share = (TextView) informationDialog
				.findViewById(R.id.id_btn_share);

		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, "WIM");
					// The share text is the recommendation string followed directly by the store
					// string, with no separator added here.
					String sAux = getString(R.string.recommand);

					sAux += getString(R.string.playstore);

					i.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent.createChooser(i,
							getString(R.string.shareWith)));
				} catch (Exception e) {

				}

			}

		});

		final TextView btn_close = (TextView) informationDialog
				.findViewById(R.id.id_btn_close);

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing before finish keeps the dialog from outliving its activity window.
				informationDialog.dismiss();
				WriteBureau.this.finish();
			}
		});

		informationDialog.show();

	}

	/**
	 * The up arrow enabled in onCreate arrives as android.R.id.home and simply ends this screen;
	 * other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {
		/* According to what ever toolbar are you using, here id is shown for action bar */
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}

	}

	/**
	 * Overriding finish makes every exit, whether from the up arrow or the close button, play the
	 * push-right animation, mirroring the push-left used when the map picker opens. The transition
	 * is set right after super.finish so it applies to this exit.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
