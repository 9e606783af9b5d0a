/*
 * Sends a form POST to a URL and returns the response body as text. GetJsonStringFromURL hands
 * straight to GetJsonStringFromUrlWithPost and ignores its activity argument. That method encodes
 * the fields, writes them, checks the status and reads the whole reply.
 */
package common.tools;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form fields to the server and returns the body of its answer.
 */
public class JsonFunction {

	public static String GetJsonStringFromURL(Activity activity, String url, Map<String, String> params) throws Exception {
		return GetJsonStringFromUrlWithPost(url, params);
	}

	/**
	 * Fields are sent url-encoded in UTF-8, in the map's order. An HTTP error status throws.
	 */
	public static String GetJsonStringFromUrlWithPost(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// A '&' goes before every pair but the first; for example, {a=1, b=x y} becomes
			// a=1&b=x+y.
			if (form.length() > 0)
				form.append('&');
			// A null key or value makes URLEncoder throw before any connection is opened.
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Allows 15 s to connect and 30 s between reads; a timeout reaches the caller as an
			// exception.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, throws with the code in the
			// message, for example "HTTP 500".
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + connection.getResponseCode());
			return new String(Tools.readAll(connection.getInputStream()), "UTF-8");
		} finally {
			// Runs on every path, after the body is read or after a throw.
			connection.disconnect();
		}
	}
}
