/*
 * Runs one JSON request off the main thread and routes the reply to one of the I_CommonTask
 * callbacks. doPreExecute fires first, the fetch runs in doInBackground, and onPostExecute reads
 * the first entry of the reply's "Error" array to decide between success and a server-reported
 * error.
 */
package com.dorretor.amazon;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTask extends AsyncTask<Void, Void, String> {

	private String json;
	private String msgError;
	private String url;
	private Map<String, String> params;
	I_CommonTask iTaskCallBack;
	private Activity activity;
	private String request;
	
	public CommonTask(I_CommonTask callback, String url,Map<String, String> params,Activity activity,String request) {
		this.iTaskCallBack = callback;
		this.url = url;
		this.params = params;
		this.activity = activity;
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		iTaskCallBack.doPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Any exception leaves json null and keeps its message, which onPostExecute later passes
		// to onSystemError.
		try {
			json = JsonFunction.GetJsonStringFromURL(activity,url,this.params);	
		} catch (Exception e) {
			e.printStackTrace();
			msgError = e.getMessage();
			json = null;
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
        	MyLog.Write("CommonTask", result);
            try{
            	JSONObject json = new JSONObject(result);
                // Example: {"Error":[{"numError":"0"}]} goes to onResult with the whole object,
                // while numError "3" goes to onCustomError with that entry's msgError.
                JSONObject joError = json.getJSONArray("Error").getJSONObject(0);
				int numError = Integer.parseInt(joError.getString("numError"));
				if(numError == 0){
					iTaskCallBack.onResult(json);
				}else{
					iTaskCallBack.onCustomError(numError, joError.getString("msgError"),json);
				}	
            } catch (JSONException e) {
            	// Reached when the reply is not JSON or lacks the Error array or one of the fields
            	// read.
            	iTaskCallBack.onSystemError("Erreur : Impossible de convertir les données.");              
            }
        } else {
        	iTaskCallBack.onSystemError(msgError);
        }
	}
}
