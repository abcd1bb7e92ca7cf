package com.solsabex.sdk;

import org.json.JSONObject;

/**
 * Interface used to define methods that run in response to SDK callbacks.
 */
public interface SolsaBexListener {
	/**
	 * Called when the SDK's fetch of beacons from the API has been received
	 */
	public void receivedBeacons(JSONObject response);

	/**
	 * Called when the SDK's fetch of beacons from the API has failed
	 */
	public void fetchingBeaconsFailedWithError(String message);

	/**
	 * Called when the SDK's upload of logs to the API has been completed
	 */
	public void logsSaved();

	/**
	 * Called when the SDK's upload of logs to the API has failed
	 */
	public void savingLogsFailedWithError(String errorString);
}
