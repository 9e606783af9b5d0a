/*
 * Callback contract: a pre-execute hook, a system error message, a numbered error with message and
 * JSON, or a JSON result.
 */
package common.myInterfaces;

import org.json.JSONObject;

public interface I_CommonTask {
    public void doPreExecute();
    public void onSystemError(String _systemMsgError);
    public void onCustomError(int _numError, String _msgError, JSONObject _json);
    public void onResult(JSONObject json);
}
