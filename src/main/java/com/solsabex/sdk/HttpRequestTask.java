package com.solsabex.sdk;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/** Background task that sends an HttpRequest and reports the result to its callback */
final class HttpRequestTask extends AsyncTask {

	final HttpRequest request;

	/** The I/O failure's message, reported by onPostExecute on the main thread. */
	private String errorMessage = "Response is null";

	/** Constructor; rely on AsyncTask's .execute() method for invocation */
	HttpRequestTask(HttpRequest request) {
		this.request = request;
	}

	/**
	 * Runs on the worker thread. Returns null after an I/O failure.
	 */
	private HttpResponse sendRequest() {
		try {
			// build the request
			String requestUrl = this.request.address;
			List headers = this.request.headers;
			List params = this.request.params;
			String fullUrl = this.request.address;
			// Params go into the query string only for GET with at least one param.
			if (this.request.method == HttpMethod.GET && params != null && params.size() > 0) {
				String query = HttpRequest.encode(params);
				fullUrl = requestUrl + "?" + query;
			}
			this.request.url = new URL(fullUrl);
			this.request.connection = (HttpURLConnection) this.request.url.openConnection();
			this.request.connection.setRequestMethod(this.request.method.toString());
			// Waits at most 5 s to connect and 10 s per read.
			this.request.connection.setConnectTimeout(5000); // shortish timeout of 5 seconds
			this.request.connection.setReadTimeout(10000);
			if (headers != null) {
				for (Object object : headers) {
					NameValuePair header = (NameValuePair) object;
					this.request.connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
			if (this.request.method == HttpMethod.POST || this.request.method == HttpMethod.PUT) {
				this.request.connection.setDoInput(true);
				this.request.connection.setDoOutput(true);
				OutputStream outputStream = this.request.connection.getOutputStream();

				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				// For POST and PUT a body takes precedence; without one, the encoded params are
				// sent.
				writer.write(this.request.body != null ? this.request.body.toString() : HttpRequest.encode(params));
				writer.flush();
				writer.close();
				outputStream.close();
			}

			// read the response code from the server
			int responseCode = this.request.connection.getResponseCode();

			// Any status code gets here, including error codes; parseResponse receives it.
			JSONObject responseBody = this.request.parseResponse(responseCode);

			return new HttpResponse(this.request, responseCode, responseBody);
		} catch (IOException e) {
			// network level error, reported with its message by onPostExecute
			this.errorMessage = e.getMessage();
		} finally { // just in case, close connection and URL
			// This also runs after success, so the response must be fully read by parseResponse
			// before the connection is disconnected.
			if (this.request.connection != null) {
				this.request.connection.disconnect();
				this.request.connection = null;
			}
			if (this.request.url != null) {
				this.request.url = null;
			}
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sendRequest();
	}

	@Override
	protected void onPostExecute(Object payload) {
		HttpResponse response = (HttpResponse) payload;

		String paramString = "";
		String headerString = "";
		try {
			headerString = HttpRequest.encode(this.request.headers);
			paramString = (this.request.body != null ? this.request.body.toString() : HttpRequest.encode(this.request.params));
		} catch (Exception e) {}

		// describe current request and response
		if (response != null) {
			String logString = "\nHttpClient Response\n"
							+ "method:" + this.request.method + "\n"
							+ "url: " + this.request.address + "\n"
							+ "headers " + headerString + "\n"
							+ "parameters " + paramString + "\n"
							+ "responseCode: " + response.statusCode + "\n"
							+ "response: " + response.body;
		}
		// A null response is reported once, as the error that the worker met.
		if (this.request.callback != null) {
			if (response != null) {
				this.request.callback.onResponse(response.statusCode, response.body);
			} else {
				this.request.callback.onError(this.errorMessage);
			}
		}
	}
}
