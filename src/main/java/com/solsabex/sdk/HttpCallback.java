/*
 * Reports a request's outcome: a status code with a JSON body, or an error string.
 */
package com.solsabex.sdk;

import org.json.JSONObject;

public interface HttpCallback {
	public void onResponse(int statusCode, JSONObject responseData);
	public void onError(String errorString);
}
