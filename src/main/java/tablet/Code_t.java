/*
 * Lets the user request a code by email and then submit that email and code to the server, inside
 * a fragment hosted by MainActivity_t. The send button checks the email field and calls GetCode,
 * which posts action "Code" with "cas" "1". The OK button also requires a code and calls SendCode,
 * which posts "cas" "2" with both values. Both requests run through CommonTask, whose doPreExecute
 * callback shows the shared prgDialog and whose error and result callbacks dismiss it. A
 * successful GetCode opens an information dialog, while a successful SendCode records the check in
 * MyApps and swaps the host's content to AdsMyList_t; every field is set in onCreateView, so the
 * handlers rely on it having run.
 */
package tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorretor.wim.R;

import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Code_t extends Fragment {
	
	private View view;
	/**
	 * Analytics tracker taken from the application in onCreate, used for the screen view and the
	 * GetCode and SendCode action events.
	 */
	private Tracker mTracker;
	
	/**
	 * Container for the code entry section; it is made visible as soon as the view is built, so
	 * the email and code fields are on screen together.
	 */
	private LinearLayout lin_part2;
	
	private EditText edit_mail;
	private EditText edit_code;

	private TextView btn_send;
	private TextView btn_ok;
	
	/**
	 * Non-cancelable progress dialog shared by both requests; each request sets its own message
	 * before showing it.
	 */
	private ProgressDialog prgDialog;
	
	/**
	 * Casts the host's application to MyApps to reach its default tracker, so running under any
	 * other Application class throws ClassCastException here.
	 */
	public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        MyApps application = (MyApps) getActivity().getApplication(); 
        mTracker = application.getDefaultTracker();
    	mTracker.setScreenName("Code_t");
    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the container only supplies layout params; the fragment
		// manager adds the returned view itself.
		view = inflater.inflate(R.layout.code_by_mail_t, container, false);

		prgDialog = new ProgressDialog(getActivity());
        prgDialog.setCancelable(false);
		
		lin_part2 = (LinearLayout) view.findViewById(R.id.id_lin_part2);

		lin_part2.setVisibility(View.VISIBLE);
		
		edit_mail = (EditText) view.findViewById(R.id.id_edit_email);
		edit_code = (EditText) view.findViewById(R.id.id_edit_code);

		btn_send = (TextView) view.findViewById(R.id.id_btn_send);
		btn_ok= (TextView) view.findViewById(R.id.id_btn_ok);

		btn_send.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				// The trimmed email is written to the static MyApps.email before validation, so it
				// changes even when the checks below fail.
				MyApps.email = edit_mail.getText().toString().trim();
				StringBuilder sb = new StringBuilder();
		    	String title = getString(R.string.error);
		    	// check becomes 1 on any failure, and each failed test appends one dash-prefixed
		    	// line, so all problems are listed together in a single dialog.
		    	int check = 0;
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
		    	// On failure a themed, non-cancelable alert lists the errors, its OK button only
		    	// closes it, and no request is sent.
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
					GetCode();
		    	}
			}
		});
		
		// Same email checks as the send button plus a non-empty code; for example, a valid email
		// with an empty code yields the single line "- Vous devez fournir votre code." and
		// SendCode is not called.
		btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				MyApps.email = edit_mail.getText().toString().trim();
				StringBuilder sb = new StringBuilder();
		    	String title = getString(R.string.error);
		    	int check = 0;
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
		    	if(edit_code.getText().toString().trim().length() == 0) {
		    		sb.append("- Vous devez fournir votre code.");
		    		sb.append(	"\n");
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
					SendCode();
		    	}
			}
		});
		
		return view;
	}
	
	/**
	 * Posts the email and the entered code under action "Code" with "cas" "2"; the LinkedHashMap
	 * keeps "action" ahead of "data" in insertion order.
	 */
	private void SendCode(){
		
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("SendCode").build());
		
		// The whole payload is serialised into the single "data" parameter, holding the keys
		// "cas", "email" and "code".
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("cas", "2");
			jsonObject.put("email", edit_mail.getText().toString().trim());
			jsonObject.put("code", edit_code.getText().toString().trim());

			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();  
			nameValuePairs.put("action", "Code"); 
			nameValuePairs.put("data", jsonObject.toString());

			CommonTask mytest = new CommonTask(new I_CommonTask(){

				@Override
				public void doPreExecute() {

					MyLog.Write("GetCode", "doPreExecute AddAds");
					// The authenticate string is shown here, while GetCode shows the generate-code
					// string, so the user can tell the two requests apart.
					prgDialog.setMessage (getString(R.string.authenticate));
					prgDialog.show ();
				}

				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("RecycleList : onSystemError", msgError);
					// getActivity() can be null once the fragment is detached, so the toast is
					// guarded; the progress dialog is dismissed either way.
					if (getActivity() != null) Toast.makeText(getActivity(), msgError , Toast.LENGTH_SHORT).show();
					prgDialog.dismiss();
				}

				@Override
				public void onCustomError(int numError, String msgError, JSONObject json) {
					MyLog.Write("RecycleList : onCustomError", msgError);
					prgDialog.dismiss ();
					if (getActivity() != null) Toast.makeText(getActivity(), msgError , Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResult(JSONObject json) {
					
					// On success the email is read from the field again and checkCode is set to 1,
					// both kept as static MyApps state.
					lin_part2.setVisibility(View.VISIBLE);
					prgDialog.dismiss();
					MyApps.checkCode = 1;
					MyApps.email= edit_mail.getText().toString().trim();
					
					Fragment mContent = new AdsMyList_t();
					
					// The content swap happens only when the host is MainActivity_t; under any
					// other host the result is recorded but the screen stays as it is.
					if(getActivity() != null && getActivity() instanceof MainActivity_t){
						MainActivity_t fca = (MainActivity_t) getActivity(); 
						fca.switchContent(mContent);
					}
				}

			}, getString(R.string.url), nameValuePairs, getActivity(), "GetCode");
			mytest.execute();

		} catch (JSONException e) {
		}
	}
	
	/**
	 * Asks the server to generate a code for the email: the same "Code" action as SendCode, but
	 * with "cas" "1" and no code field.
	 */
	private void GetCode(){
		
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("GetCode").build());
		
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("cas", "1");
			jsonObject.put("email", edit_mail.getText().toString().trim());

			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();  
			nameValuePairs.put("action", "Code"); 
			nameValuePairs.put("data", jsonObject.toString());

			CommonTask mytest = new CommonTask(new I_CommonTask(){

				@Override
				public void doPreExecute() {

					MyLog.Write("GetCode", "doPreExecute AddAds");
					prgDialog.setMessage (getString(R.string.generatecode));
					prgDialog.show ();
				}

				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("RecycleList : onSystemError", msgError);
					if (getActivity() != null) Toast.makeText(getActivity(), msgError , Toast.LENGTH_SHORT).show();
					prgDialog.dismiss();
				}

				@Override
				public void onCustomError(int numError, String msgError, JSONObject json) {
					MyLog.Write("RecycleList : onCustomError", msgError);
					prgDialog.dismiss ();
					if (getActivity() != null) Toast.makeText(getActivity(), msgError , Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResult(JSONObject json) {
					
					prgDialog.dismiss();
					// The information dialog needs the activity as its context, so it is skipped
					// if the fragment has been detached by the time the result arrives.
					if (getActivity() != null) InformationDialog();
				}

			}, getString(R.string.url), nameValuePairs, getActivity(), "GetCode");
			mytest.execute();

		} catch (JSONException e) {
		}
	}
	
	/**
	 * Builds a full-height dialog from the information layout, filled with the get-code text, with
	 * a share button and a close button that only dismisses this dialog.
	 */
	public void InformationDialog(){
		final Dialog informationDialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		informationDialog.setContentView(R.layout.information);
		
		TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);
		txt_information.setText(R.string.informationGetCode);

		TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);

		btn_share.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					// Share sends a plain-text intent whose body is the recommend string followed
					// by the store link string, offered through a chooser; any exception while
					// starting it is caught and ignored.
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
			}
		});

		informationDialog.show();
	}

	@Override
	public void onAttach(Activity activity) {
		// Hard cast: attaching to any activity other than MainActivity_t throws
		// ClassCastException; otherwise the host is told section 4 is attached.
		super.onAttach(activity);
		((MainActivity_t) activity).onSectionAttached(4);
	}
}
