/*
 * Callbacks CommonTask calls on the UI thread: doPreExecute before the request, then an outcome.
 */
package com.dorretor.amazon;

import org.json.JSONObject;

public interface I_CommonTask {
	
	void onSystemError(String msgError);

	void onCustomError(int numError, String msgError,JSONObject json);

	void onResult(JSONObject json);

	void doPreExecute();

}
