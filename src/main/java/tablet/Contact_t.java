/*
 * Shows a full-screen dialog form for sending a message about the ad held in MyApps.detailAds. The
 * post button first needs a network connection, then CheckForm validates the name, the email, a
 * matching confirmation and the message, reporting every failure in one alert. SendMessage
 * Base64-encodes the name and message and posts them with the email and the ad id under action
 * "Contact", showing the shared prgDialog across the CommonTask callbacks. On success
 * InformationDialog confirms the send, and closing that dialog also dismisses this fragment.
 */
package tablet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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

public class Contact_t extends DialogFragment {
	
	/**
	 * Toolbar whose navigation icon acts as a close button for the whole dialog fragment.
	 */
	private Toolbar toolbar;
	private EditText edit_pseudo;
	private EditText edit_mail;
	private EditText edit_confirm_mail;
	private EditText edit_message;

	private TextView btn_post;
	private Tracker mTracker;

	/**
	 * Ad copied from MyApps.detailAds when the view is built; SendMessage reads its id, so it must
	 * be non-null by the time the form is posted.
	 */
	private Ads ads;
	
    private ProgressDialog prgDialog;
    
    /**
     * Re-applies the window gravity each time the dialog resumes.
     */
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setGravity(17);
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.contacter_t, container, false);

		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(getActivity().getString(R.string.contact));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        // The window attributes are stretched to match the parent in both directions so the dialog
        // fills the screen; the cast back holds because getAttributes returns
        // WindowManager.LayoutParams.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

		// Removes the dialog's own title bar so the toolbar is the only header.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		MyApps application = (MyApps) getActivity().getApplication(); 
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Contact_t");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		ads = MyApps.detailAds;

		// Non-cancelable so the user cannot dismiss it while the request runs; SendMessage's
		// callbacks show and dismiss it.
		prgDialog = new ProgressDialog(getActivity());
		prgDialog.setCancelable(false);                
        
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

		edit_pseudo = (EditText) rootView.findViewById(R.id.id_edit_pseudo);
		edit_mail = (EditText) rootView.findViewById(R.id.id_edit_email);
		edit_confirm_mail = (EditText) rootView.findViewById(R.id.id_edit_confirm_email);
		edit_message = (EditText) rootView.findViewById(R.id.id_edit_message);

		btn_post = (TextView) rootView.findViewById(R.id.id_btn_post);

		btn_post.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Connectivity is checked before validation, so when offline the user sees only
				// the connection toast and no form errors.
				if(Tools.IsNetworkConnected(getActivity().getApplicationContext())){
					if(CheckForm()){
						// The analytics event is sent only once the form passes, just before the
						// request starts.
						mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("SendMessage").build());
						SendMessage();
					}
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}
	
	/**
	 * Returns true only when no check failed; otherwise it shows a themed, non-cancelable alert
	 * with one dash-prefixed line per failure and returns false.
	 */
	private boolean CheckForm(){
		boolean result=false;
		StringBuilder sb = new StringBuilder();
    	String title = getString(R.string.error);
    	int check = 0;
    	if(edit_pseudo.getText().toString().trim().length() == 0) {
    		sb.append("- Vous devez fournir un nom.").append("\n");
    		check = 1;
    	}
    	if(!Tools.isEmailValid(edit_mail.getText().toString().trim())) {
    		sb.append("- L'adresse email n'est pas valide.");
    		sb.append(	"\n");
    		check = 1;
    	}
    	if(edit_mail.getText().toString().trim().length() == 0) {
    		sb.append("- Vous devez fournir un email.");
    		sb.append(	"\n");
    		check = 1;
    	}
    	else{
    		if(!edit_mail.getText().toString().trim().equals(edit_confirm_mail.getText().toString().trim())){
    			sb.append("- Les emails ne correspondent pas.");
    			sb.append(	"\n");
    			check = 1;
    		}
    	}
    	if(edit_message.getText().toString().trim().length() == 0) {
    		sb.append("- Vous devez fournir un message.").append("\n");
    		check = 1;
    	}
    	if(check == 1){
    		AlertDialog.Builder alertDialogBuilder =  
    				new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.myDialog));  
    		alertDialogBuilder.setTitle(title);  
    		alertDialogBuilder  
    		.setMessage(sb.toString())  
    		.setCancelable(false)  
    		.setPositiveButton("OK",  
    				new DialogInterface.OnClickListener() {  
    			public void onClick(DialogInterface dialog,int id) {  
    				dialog.cancel();  
    			}  
    		});  
    		AlertDialog alertDialog = alertDialogBuilder.create();  
    		alertDialog.show(); 
    	}
    	else{
    		result = true;
    	}
    	return result;
	}
	
	private void SendMessage(){

		String pseudo64="";
		String message64="";

		try {
			// Name and message are turned into UTF-8 bytes, then Base64; DEFAULT ends lines with
			// newlines, which are stripped so the value stays on one line, e.g. "Ab" gives bytes
			// 0x41 0x62, encoded "QWI=\n", sent as "QWI=". If encoding throws, the field keeps its
			// empty initial value.
			pseudo64 = Base64.encodeToString(edit_pseudo.getText().toString().trim().getBytes("UTF-8"), Base64.DEFAULT);
			pseudo64 = pseudo64.replace("\n","");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 

		try {
			message64= Base64.encodeToString(edit_message.getText().toString().trim().getBytes("UTF-8"), Base64.DEFAULT);
			message64 = message64.replace("\n","");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	 

		String email = edit_mail.getText().toString().trim();
		String confirmemail = edit_confirm_mail.getText().toString().trim();

		JSONObject jsonObject = new JSONObject();

		try {
			// Only name and message are Base64-encoded; the email goes as plain text and idAds
			// comes from the ad captured in onCreateView.
			jsonObject.put("cas", "1");
			jsonObject.put("pseudo", pseudo64);
			jsonObject.put("message", message64);
			jsonObject.put("email", email);
			jsonObject.put("idAds", ads.getIdAds());

			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();  
			nameValuePairs.put("action", "Contact"); 
			nameValuePairs.put("data", jsonObject.toString());

			CommonTask mytest = new CommonTask(new I_CommonTask(){

				@Override
				public void doPreExecute() {
					MyLog.Write("SendMessage", "doPreExecute SignalAds");
					// doPreExecute shows the progress dialog, and each error and result callback
					// below dismisses it again.
					prgDialog.setMessage (getString(R.string.progressMessage));
					prgDialog.show ();
				}

				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("SendMessage : onSystemError", msgError);
					// getActivity() can be null after detachment, so the toast is guarded while
					// the progress dialog is still dismissed.
					if (getActivity() != null) Toast.makeText(getActivity(), msgError , Toast.LENGTH_SHORT).show();
					prgDialog.dismiss ();
				}

				@Override
				public void onCustomError(int numError, String msgError, JSONObject json) {
					MyLog.Write("SendMessage : onCustomError", msgError);
					if (getActivity() != null) Toast.makeText(getActivity(), msgError , Toast.LENGTH_SHORT).show();
					prgDialog.dismiss ();
				}

				@Override
				public void onResult(JSONObject json) {
					MyLog.Write("SendMessage : onResult", "OK");
					prgDialog.dismiss ();
					// The success dialog needs the activity as its context, so it opens only while
					// the fragment is still attached.
					if (getActivity() != null) InformationDialog();
				}

			}, getString(R.string.url), nameValuePairs, getActivity(), "SendMessage");
			mytest.execute();

		} catch (JSONException e) {
		}

	}
    
    /**
     * Full-height confirmation dialog built from the information layout with the success text and
     * a share button; its close button dismisses both this dialog and the contact DialogFragment,
     * returning to the host screen.
     */
    public void InformationDialog(){
		final Dialog informationDialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		informationDialog.setContentView(R.layout.information);
		
		TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);
		txt_information.setText(getString(R.string.successMessage));

		TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);

		btn_share.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// Share sends a plain-text intent made of the recommend string followed by the
					// store link string, offered through a chooser; any exception while starting
					// it is caught and ignored.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, "WIM");
					String sAux = getString(R.string.recommand);
					sAux = sAux + getString(R.string.playstore);
					i.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent.createChooser(i, getString(R.string.shareWith)));
				} catch(Exception e) {
				}
			}
		});

		TextView btn_close = (TextView) informationDialog.findViewById(R.id.id_btn_close);

		btn_close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				informationDialog.dismiss();
				dismiss();
			}
		});

		informationDialog.show();
	}
}
