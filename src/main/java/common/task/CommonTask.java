/*
 * Runs one server request off the UI thread and hands the reply to an I_CommonTask callback.
 * onPreExecute calls doPreExecute, doInBackground fetches the response text, and onPostExecute
 * parses it back on the UI thread. If the first "Error" entry has numError 0, the reply is saved
 * to a file named by the request string and its sections are unpacked into static MyApps fields
 * before onResult is called. Any other number goes to onCustomError, and fetch or parse failures
 * go to onSystemError.
 */
package common.task;

import android.app.Activity;
import android.os.AsyncTask;

import application.MyApps;

import common.dal.Category;
import common.dal.Distance;
import common.myInterfaces.I_CommonTask;
import common.tools.JsonFunction;
import common.tools.MyLog;
import common.tools.Tools;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTask extends AsyncTask<Void, Void, String> {

	private String json;
	private Activity activity;
	private Map<String, String> params;
	I_CommonTask iTaskCallBack;
	/**
	 * Set in doInBackground when the fetch throws, then read in onPostExecute; AsyncTask makes the
	 * value visible across the two threads.
	 */
	private String msgError;
	private String url;
	private String request;

	public CommonTask(I_CommonTask callback, String url,
			Map<String, String> params, Activity activity, String request) {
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
		try {
			json = JsonFunction.GetJsonStringFromURL(activity, url,
					this.params);
		} catch (Exception e) {
			e.printStackTrace();
			// A null result is what sends onPostExecute to onSystemError with the stored message.
			json = null;
			msgError = e.getMessage();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result != null) {
			MyLog.Write("CommonTask", result);
			try {

				JSONObject json = new JSONObject(result);

				JSONArray jaError = json.getJSONArray("Error");
				JSONObject joError = jaError.getJSONObject(0);

				int numError = Integer.parseInt(joError.getString("numError"));

				if (numError == 0) {

					// Saving the reply under the request name lets callers reread it offline, as
					// AdsFindList does with "AdsFindList".
					Tools.WriteStringAsFile(activity.getApplicationContext(), json.toString(), request);

					try {
						JSONArray jaCategory = json.getJSONArray("Category");
						// The list is replaced only after the "Category" key is found, so a
						// missing key keeps the old list; a bad entry leaves the list partly
						// filled.
						MyApps.categoryList = new ArrayList<Category>();
						for (int h = 0; h < jaCategory.length(); h++) {
							JSONObject c = jaCategory.getJSONObject(h);

							Category cat = new Category();
							cat.FromJson(c);
							MyApps.categoryList.add(cat);

						}

					} catch (Exception e) {
						MyLog.Write("CommonTask", "Error Category");
					}

					try {
						JSONArray jaCategory = json
								.getJSONArray("CategoryBureau");
						MyApps.categoryBureau = new ArrayList<Category>();
						for (int h = 0; h < jaCategory.length(); h++) {
							JSONObject c = jaCategory.getJSONObject(h);

							Category cat = new Category();
							cat.FromJson(c);
							MyApps.categoryBureau.add(cat);

						}

					} catch (Exception e) {
						MyLog.Write("CommonTask", "Error CategoryBureau");
					}

					try {
						// Unlike the category lists, this list is reset before the lookup, so a
						// missing "Distance" key leaves it empty.
						MyApps.distanceList = new ArrayList<Distance>();
						JSONArray jaDistance = json.getJSONArray("Distance");

						for (int h = 0; h < jaDistance.length(); h++) {
							JSONObject c = jaDistance.getJSONObject(h);

							Distance dist = new Distance();
							dist.FromJson(c);
							MyApps.distanceList.add(dist);
						}

					} catch (Exception e) {
						MyLog.Write("CommonTask", "Error Distance");
					}

					try {
						JSONArray jaCode = json.getJSONArray("Code");

						Tools.WriteStringAsFile(activity, jaCode.getString(0),
								Tools.Base64Encode("phoneId"));

					} catch (Exception e) {
						MyLog.Write("CommonTask", "Error code");
					}

					try {
						JSONArray jaPub = json.getJSONArray("Pub");

						// Only 1 turns ads on; 0, any other number, or a missing or unreadable
						// entry all leave pub false.
						switch (jaPub.getInt(0)) {
						case 0:
							MyApps.pub = false;
							break;
						case 1:
							MyApps.pub = true;
							break;

						default:
							MyApps.pub = false;
							break;
						}
					} catch (Exception e) {
						MyLog.Write("CommonTask", "Error pub");
						MyApps.pub = false;
					}
					
					try {
						JSONArray jaVersionCode = json.getJSONArray("Version");
						// If this fails, versionCode keeps its previous value.
						MyApps.versionCode = jaVersionCode.getInt(0);
					} catch (Exception e) {
						MyLog.Write("CommonTask", "Error versionCode");
					}

					iTaskCallBack.onResult(json);
				} else {
					iTaskCallBack.onCustomError(numError,
							joError.getString("msgError"), json);

				}

			} catch (JSONException e) {
				// Reached for malformed JSON or a missing "Error" array or entry.
				iTaskCallBack
						.onSystemError("Erreur : Impossible de convertir les données.");
			}

		} else {
			iTaskCallBack.onSystemError(msgError);
		}

	}
}
