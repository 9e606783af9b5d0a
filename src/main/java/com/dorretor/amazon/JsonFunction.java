package com.dorretor.amazon;

import android.app.Activity;

import java.util.Map;

/**
 * The sponsored-products request goes out like the app's own: a form post whose answer body is
 * returned.
 */
public class JsonFunction {

	public static String GetJsonStringFromURL(Activity activity, String url, Map<String, String> params) throws Exception {
		return common.tools.JsonFunction.GetJsonStringFromURL(activity, url, params);
	}
}
