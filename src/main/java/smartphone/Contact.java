/*
 * Screen for sending a message to the poster of the ad held in MyApps.detailAds. Pressing post
 * checks the network and validates the form through CheckForm. It then logs an analytics event and
 * calls SendMessage, which posts action "Contact" with the Base64-encoded name and message, the
 * email and the ad id. On success a confirmation dialog offers sharing, and closing it finishes
 * the activity.
 */
package smartphone;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.dorretor.wim.R;

import common.dal.Ads;
import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.MyLog;
import common.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends AppCompatActivity {
	private TextView txt_title;
	private TextView txt_address;
	private TextView txt_distance;
	private TextView txt_by;
	private TextView txt_date;
	private TextView txt_description;
	private Menu menu;
	/**
	 * Several fields below, such as the map, marker, menu and the detail text views, are never
	 * assigned in this class.
	 */
	private int checkWarning;
	private TextView btn_post;
	private EditText edit_pseudo, edit_mail, edit_confirm_mail, edit_message;
	private Ads ads;
	private GoogleMap mMap;
	private Bitmap myMarker;
	private ProgressDialog prgDialog;
	private Toolbar toolbar;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacter);

		MyApps application = (MyApps) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Contact");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// The ad must be placed in the static MyApps.detailAds before this activity starts;
		// SendMessage reads its id from it.
		ads = MyApps.detailAds;

		prgDialog = new ProgressDialog(this);
		// Not cancelable, so it closes only through the request callbacks.
		prgDialog.setCancelable(false);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(this.toolbar);
		// Shows the up arrow in the toolbar, which must be set as the support action bar first for
		// getSupportActionBar to return it.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		getSupportActionBar().setTitle(getString(R.string.yourMessage));
		
		edit_pseudo = (EditText) findViewById(R.id.id_edit_pseudo);
		edit_mail = (EditText) findViewById(R.id.id_edit_email);
		edit_confirm_mail = (EditText) findViewById(R.id.id_edit_confirm_email);
		edit_message = (EditText) findViewById(R.id.id_edit_message);
		btn_post = (TextView) findViewById(R.id.id_btn_post);

		btn_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Network availability is checked before validation, so with no connection only
				// the toast appears and no form errors are shown.
				if (Tools.IsNetworkConnected(getApplicationContext())) {					
					if (CheckForm()) {						
						mTracker.send(new HitBuilders.EventBuilder()
				        .setCategory("Action")
				        .setAction("SendMessage")
				        .build());
						SendMessage();
					}
				} else {
					Toast.makeText(Contact.this,
							getString(R.string.checkNetworkConnexion),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}	
	
	/**
	 * Returns true only when every check passes; otherwise it shows one dialog listing every
	 * failed rule, one per line.
	 */
	private boolean CheckForm() {
		StringBuilder sb = new StringBuilder();
		String title = getString(R.string.error);
		boolean isValid = true;
		
		if (edit_pseudo.getText().toString().trim().length() == 0) {
			sb.append("- Vous devez fournir un nom.").append("\n");
			isValid = false;
		}
		
		if (!Tools.isEmailValid(edit_mail.getText().toString().trim())) {
			sb.append("- L'adresse email n'est pas valide.");
			sb.append("\n");
			isValid = false;
		}
		if (edit_mail.getText().toString().trim().length() == 0) {
			sb.append("- Vous devez fournir un email.");
			sb.append("\n");
			isValid = false;
		}
		else {
			if (!edit_mail.getText().toString().trim().equals(edit_confirm_mail.getText().toString().trim())) {
				sb.append("- Les emails ne correspondent pas.");
				sb.append("\n");
				isValid = false;
			}
		}
		
		if (edit_message.getText().toString().trim().length() == 0) {
			sb.append("- Vous devez fournir un message.").append("\n");
			isValid = false;
		}
		
		if (!isValid) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(sb.toString())
			  .setCancelable(false)
			  .setPositiveButton("OK",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
			    }
			  });
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		
		return isValid;
	}

	private void SendMessage() {
		String pseudo64 = "";
		String message64 = "";
		
		// Name and message are sent Base64-encoded on a single line
		try {
			// Base64.DEFAULT wraps long output and ends it with a newline, for example "Bob"
			// encodes to "Qm9i\n". The newlines are removed so each value fits on one JSON line.
			pseudo64 = Base64.encodeToString(edit_pseudo.getText().toString().trim().getBytes("UTF-8"), Base64.DEFAULT);
			pseudo64 = pseudo64.replace("\n", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			message64 = Base64.encodeToString(edit_message.getText().toString().trim().getBytes("UTF-8"), Base64.DEFAULT);
			message64 = message64.replace("\n", "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String email = edit_mail.getText().toString().trim();
		String confirmEmail = edit_confirm_mail.getText().toString().trim();
		JSONObject jsonObject = new JSONObject();
		try {
			// "cas" 1 selects the send-message case on the server, which is reached through action
			// "Contact" with the JSON under "data".
			jsonObject.put("cas", "1");
			jsonObject.put("pseudo", pseudo64);
			jsonObject.put("message", message64);
			jsonObject.put("email", email);
			// Links the message to the ad shown before this screen.
			jsonObject.put("idAds", ads.getIdAds());

			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Contact");
			nameValuePairs.put("data", jsonObject.toString());

			String url = getString(R.string.url);

			CommonTask mytest = new CommonTask(new I_CommonTask() {

				@Override
				public void doPreExecute() {
					MyLog.Write("SendMessage", "doPreExecute SignalAds");
					prgDialog.setMessage(getString(R.string.progressMessage));
					prgDialog.show();
				}

				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("SendMessage : onSystemError", msgError);
					// The application context is used for the toast so it does not depend on this
					// activity still being in the foreground.
					Toast.makeText(getApplicationContext(), msgError,
							Toast.LENGTH_SHORT).show();
					prgDialog.dismiss();
				}

				@Override
				public void onCustomError(int numError, String msgError,
						JSONObject json) {
					MyLog.Write("SendMessage : onCustomError", msgError);
					Toast.makeText(getApplicationContext(), msgError,
							Toast.LENGTH_SHORT).show();
					prgDialog.dismiss();
				}

				@Override
				public void onResult(JSONObject json) {
					MyLog.Write("SendMessage : onResult", "OK");
					prgDialog.dismiss();
					// The confirmation dialog is shown only after the server reported success.
					InformationDialog();
				}
			}, url, nameValuePairs, this, "SendMessage");

			mytest.execute();
		} catch (JSONException e) {
		}
	}
	
	public void InformationDialog() {
		// Reuses the information layout; here it shows the success message.
		final Dialog informationDialog = new Dialog(this,R.style.FullHeightDialog);
        
        informationDialog.setContentView(R.layout.information);
        
        TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);
        txt_information.setText(getString(R.string.successMessage));
        
        TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);
		btn_share.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
			    Intent i = new Intent(Intent.ACTION_SEND);
			    i.setType("text/plain");
			    i.putExtra(Intent.EXTRA_SUBJECT, "WIM");
			    String sAux = getString(R.string.recommand);
			    sAux += getString(R.string.playstore);
			    i.putExtra(Intent.EXTRA_TEXT, sAux);
			    startActivity(Intent.createChooser(i, getString(R.string.shareWith)));
			} catch(Exception e) {
			}
		}
		});
        
        TextView btn_close = (TextView) informationDialog.findViewById(R.id.id_btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View view) {
				informationDialog.dismiss();
				// Closing the confirmation also finishes the activity, returning the user to the
				// previous screen.
				finish();
			}
        });
        
        informationDialog.show();
	}

}
