/*
 * Turns the beacon-fetch reply into a listener call: a 200 passes the whole body to
 * receivedBeacons, while any other status or a transport error goes to
 * fetchingBeaconsFailedWithError.
 */
package com.solsabex.sdk;

import org.json.JSONObject;

final class BeaconsFetchHandler implements HttpCallback
{
    final ApiClient client;
    
    BeaconsFetchHandler(ApiClient client)
    {
        this.client = client;
    }
    
    @Override
    public final void onResponse(int code, JSONObject obj)
    {
        if (code == 200)
        {
            client.listener.receivedBeacons(obj);
        }
        else 
        {
            client.listener.fetchingBeaconsFailedWithError("HTTP Status: " + code + " body: " + obj.toString());
        }
        // Cleared after the listener runs, on every path, so that fetchBeacons can start another
        // request.
        client.fetchingBeacons = false;
    }
    
    @Override
    public final void onError(String message)
    {
        client.listener.fetchingBeaconsFailedWithError(message);
        client.fetchingBeacons = false;
    }
}
