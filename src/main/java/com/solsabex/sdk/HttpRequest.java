package com.solsabex.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** One request to the API: what ApiClient fills in and HttpRequestTask sends */
final class HttpRequest {
	/** The address as a String; HttpRequestTask makes url from it. */
	String address;
	/** Set by HttpRequestTask while the request runs, null otherwise. */
	URL url;
	HttpURLConnection connection;
	/** POST unless the caller sets another method. */
	HttpMethod method = HttpMethod.POST;
	/** Lists of NameValuePair; either may stay null. */
	List headers;
	List params;
	/** Sent as the body of a POST or PUT when set. */
	JSONObject body;
	HttpCallback callback;

	/** Form-encodes the pairs, UTF-8: "name=value&name=value" */
	static String encode(List pairs) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		for (Object object : pairs) {
			NameValuePair pair = (NameValuePair) object;
			if (result.length() > 0) {
				result.append('&');
			}
			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append('=');
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return result.toString();
	}

	/**
	 * Reads the response body as JSON: the input stream below 400, the error stream from 400 on.
	 * An absent, empty or non-JSON body gives an empty object, since the handlers call toString()
	 * on it.
	 */
	JSONObject parseResponse(int status) throws IOException {
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			return new JSONObject();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		String text = bytes.toString("UTF-8").trim();
		try {
			return text.length() > 0 ? new JSONObject(text) : new JSONObject();
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/** Sends the request on a background task; the result reaches callback on the main thread */
	void send() {
		new HttpRequestTask(this).execute();
	}
}
