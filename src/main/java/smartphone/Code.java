/*
 * Lets the user request a verification code by email and then submit that code, and moves to the
 * ad list once the server accepts it. The send button validates the email and calls GetCode, which
 * posts a request with "cas" 1 and shows an information dialog on success. The OK button validates
 * email and code and calls SendCode, which posts "cas" 2. On success, SendCode sets
 * MyApps.checkCode and MyApps.email and asks MainActivity to switch to AdsMyList. Both requests
 * share one progress dialog, which is shown before the request and dismissed in each outcome
 * callback.
 */
package smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class Code extends Fragment {
	
	private View view;
	/**
	 * Single progress dialog reused by GetCode and SendCode; only its message differs between the
	 * two requests.
	 */
	private ProgressDialog prgDialog;
	private EditText edit_mail;
	private EditText edit_code;
	private TextView btn_send;
	private TextView btn_ok;
	private LinearLayout lin_part2;
	private Tracker mTracker;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApps application = (MyApps) getActivity().getApplication();
		// The tracker comes from the application object, so this cast requires the app's
		// Application class to be MyApps.
		mTracker = application.getDefaultTracker();
		// The screen name is set before sending the screen-view hit so the hit is recorded under
		// "Code"; the later event hits also carry it.
		mTracker.setScreenName("Code");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment returns the view and the framework adds it to
		// the container.
		view = inflater.inflate(R.layout.code_by_mail, container, false);
		
		prgDialog = new ProgressDialog(getActivity());
	    // Not cancelable, so the user cannot dismiss it by tapping outside; it closes only when a
	    // request callback calls dismiss.
	    prgDialog.setCancelable(false);
	    
	    lin_part2 = (LinearLayout) view.findViewById(R.id.id_lin_part2);
	    // The code entry part is shown from the start, so a user who already has a code can skip
	    // the send step and press OK directly.
	    lin_part2.setVisibility(View.VISIBLE);
	    
	    edit_mail = (EditText) view.findViewById(R.id.id_edit_email);
	    edit_code = (EditText) view.findViewById(R.id.id_edit_code);
	    btn_send = (TextView) view.findViewById(R.id.id_btn_send);
	    btn_ok = (TextView) view.findViewById(R.id.id_btn_ok);
	    
	    btn_send.setOnClickListener(new View.OnClickListener() {
	    	
            @Override
            public void onClick(View arg0) {
            	
            	// Hides the soft keyboard before validation so the error dialog or progress dialog
            	// is not covered by it.
            	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        		
        		// The shared static email is written before validation runs, so it holds whatever
        		// was typed even when the input is then rejected.
        		MyApps.email = edit_mail.getText().toString().trim();
        		
            	StringBuilder sb = new StringBuilder();
        		String title = getString(R.string.error);
        		boolean isValid = true;
        		
        		// Errors accumulate in sb rather than returning early. For an empty field the
        		// emptiness check below always adds its line, and the format line also appears if
        		// Tools.isEmailValid rejects the empty string.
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
        		
        		if (!isValid) {        			
        			// The dialog is themed through a ContextThemeWrapper with R.style.myDialog;
        			// its single OK button only closes it, leaving the form as typed.
        			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.myDialog));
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
        		else {
        			// The code request is made only when every check above passed.
        			GetCode();
        		}        		
            }
        });
	    
	    btn_ok.setOnClickListener(new View.OnClickListener() {
	    	
            @Override
            public void onClick(View arg0) {
        		
        		MyApps.email = edit_mail.getText().toString().trim();
        		
            	StringBuilder sb = new StringBuilder();
        		String title = getString(R.string.error);
        		boolean isValid = true;
        		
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
        		// The code is only checked for being non-empty; its format is left to the server.
        		if (edit_code.getText().toString().trim().length() == 0) {
        			sb.append("- Vous devez fournir votre code.");
        			sb.append("\n");
        			isValid = false;
        		}
        		
        		if (!isValid) {        			
        			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.myDialog));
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
        		else {
        			// Verification runs only when email and code were both present and the email
        			// passed validation.
        			SendCode();
        		}        		
            }
        });
				
		return view;
	}
	
	// "cas" 2: verifies the code received by mail
	private void SendCode() {
		// Logs a "SendCode" analytics event on every attempt, before the request is built, so
		// failed verifications are counted too.
		mTracker.send(new HitBuilders.EventBuilder()
        .setCategory("Action")
        .setAction("SendCode")
        .build());
		
		JSONObject jsonObject = new JSONObject();
		try {
			// Both requests post action "Code" with a JSON string under "data"; the "cas" value
			// tells the server whether to send a code (1) or verify one (2).
			jsonObject.put("cas", "2");
			jsonObject.put("email", edit_mail.getText().toString().trim());
			jsonObject.put("code", edit_code.getText().toString().trim());
			
			// LinkedHashMap keeps the parameters in insertion order, action first and then data.
			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Code");
			nameValuePairs.put("data", jsonObject.toString());
			
			String url = getString(R.string.url);

			CommonTask mytest = new CommonTask(new I_CommonTask() {
				
				@Override
		        public void doPreExecute() {
		            MyLog.Write("GetCode", "doPreExecute AddAds");
		            prgDialog.setMessage(getString(R.string.authenticate));
		            prgDialog.show();
		        }

				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("RecycleList : onSystemError", msgError);
					// getActivity() is null if the fragment was detached while the request ran, so
					// the toast is skipped in that case.
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
	        		// Each outcome callback dismisses the progress dialog, since it was made
	        		// non-cancelable in onCreateView.
	        		prgDialog.dismiss();
				}

				@Override
				public void onCustomError(int numError, String msgError, JSONObject json) {
					MyLog.Write("RecycleList : onCustomError", msgError);
	        		prgDialog.dismiss();
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
				}

	            @Override
	            public void onResult(JSONObject json) {
	            	
	            	lin_part2.setVisibility(View.VISIBLE);
	            	prgDialog.dismiss();
	            	// Global flag read elsewhere in the app; it is set only after the server
	            	// accepted the code.
	            	MyApps.checkCode = 1;
	            	MyApps.email = edit_mail.getText().toString().trim();
	            	
	                // The new screen is shown only when the host is a MainActivity, because
	                // switchContent is declared there.
	                Fragment mContent = new AdsMyList();
            		if (getActivity() != null) {
            			if (getActivity() instanceof MainActivity) {
                    		MainActivity mainActivity = (MainActivity) getActivity();
    						mainActivity.switchContent(mContent);
                    	}
            		}
	            }
	        }, url, nameValuePairs, getActivity(), "GetCode");

	        mytest.execute();
		} catch (JSONException e) {
		}
	}
	
	// "cas" 1: asks the server to send a code to the given email
	private void GetCode() {
		mTracker.send(new HitBuilders.EventBuilder()
        .setCategory("Action")
        .setAction("GetCode")
        .build());
		
		JSONObject jsonObject = new JSONObject();
		try {
			// Only the email is sent here; no code field is included for "cas" 1.
			jsonObject.put("cas", "1");
			jsonObject.put("email", edit_mail.getText().toString().trim());
			
			Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
			nameValuePairs.put("action", "Code");
			nameValuePairs.put("data", jsonObject.toString());
			
			String url = getString(R.string.url);

			CommonTask mytest = new CommonTask(new I_CommonTask() {
				
				@Override
		        public void doPreExecute() {
		            MyLog.Write("GetCode", "doPreExecute AddAds");
		            prgDialog.setMessage(getString(R.string.generatecode));
		            prgDialog.show();
		        }

				@Override
				public void onSystemError(String msgError) {
					MyLog.Write("RecycleList : onSystemError", msgError);
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
	        		prgDialog.dismiss();
				}

				@Override
				public void onCustomError(int numError, String msgError, JSONObject json) {
					MyLog.Write("RecycleList : onCustomError", msgError);
	        		prgDialog.dismiss();
					if (getActivity() != null) Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
				}

	            @Override
	            public void onResult(JSONObject json) {
	            	prgDialog.dismiss();
	            	// InformationDialog builds its Dialog from getActivity(), so it is skipped if
	            	// the fragment has been detached.
	            	if (getActivity() != null) InformationDialog();
	            }
	        }, url, nameValuePairs, getActivity(), "GetCode");

	        mytest.execute();
		} catch (JSONException e) {
		}
	}
	
	public void InformationDialog() {
		// Full-height dialog built from the shared information layout; here it tells the user a
		// code was sent.
		final Dialog informationDialog = new Dialog(getActivity(),R.style.FullHeightDialog);
        
        informationDialog.setContentView(R.layout.information);
        
        TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);
        txt_information.setText(R.string.informationGetCode);
        
        TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);
		btn_share.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
			    // Plain-text share intent whose text is the recommendation string followed by the
			    // store string.
			    Intent i = new Intent(Intent.ACTION_SEND);
			    i.setType("text/plain");
			    i.putExtra(Intent.EXTRA_SUBJECT, "WIM");
			    String sAux = getString(R.string.recommand);
			    sAux += getString(R.string.playstore);
			    i.putExtra(Intent.EXTRA_TEXT, sAux);
			    // createChooser lets the user pick the sharing app each time. Any exception while
			    // starting it is ignored, so the dialog stays open.
			    startActivity(Intent.createChooser(i, getString(R.string.shareWith)));
			} catch(Exception e) {
			}
		}
		});
        
        TextView btn_close = (TextView) informationDialog.findViewById(R.id.id_btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View view) {
				// Closing only dismisses the dialog; the fragment stays on screen so the user can
				// type the received code.
				informationDialog.dismiss();
			}
        });
        
        informationDialog.show();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The activity is cast to MainActivity and told which drawer section is active, so this
		// fragment can only be hosted by MainActivity.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(4);
	}
	

}
