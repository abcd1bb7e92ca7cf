/*
 * Wraps the three HTTP calls the SDK makes (fetching beacon data, uploading activity logs and
 * registering a device profile) and holds the state they share. Each call is guarded by a busy
 * flag that the matching handler class clears when its response or error arrives, so a second call
 * made while one is in flight is silently dropped. An API token kept in private shared preferences
 * ties the calls together: saveLogs needs it, registerProfile obtains it through ProfileHandler,
 * and logs that cannot be sent yet wait in pendingLogs until a profile is registered. A successful
 * log upload then triggers fetchBeacons through LogsSaveHandler.
 */
package com.solsabex.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiClient
{
    /**
     * Read by baseUrl on every request, so changing it affects only requests built afterwards.
     */
    public boolean useTestServer = false;
    
    private static String TAG = "ApiClient";
    /**
     * Static, so each new ApiClient overwrites it with its own context's package name; it is sent
     * as app_id when a profile is registered.
     */
    private static String appId;
    private Context context;
    
    SharedPreferences preferences;
    
    /**
     * Appended to the beacons URL path; when left empty the request goes to the bare beacons path
     * ending in a slash.
     */
    public String beaconId = "";
    
    /**
     * Logs held back until a token exists; set here and by LogsSaveHandler on a 403, then sent and
     * cleared by ProfileHandler.
     */
    JSONArray pendingLogs;
    
    /**
     * One busy flag per request type: each is set just before its request is sent and reset only
     * by the matching handler's onResponse or onError.
     */
    boolean savingLogs = false;
    boolean fetchingBeacons = false;
    boolean registeringProfile = false;
    
    /**
     * The handler classes report outcomes through this field rather than holding their own
     * listener.
     */
    SolsaBexListener listener;
    
    public ApiClient(Context context, SolsaBexListener listener)
    {
        this.context = context;
        this.listener = listener;
        // The "solsabex-token" key read here must match the one ProfileHandler writes.
        preferences = context.getSharedPreferences("com.solsabex.sdk.SolsaBex", Context.MODE_PRIVATE);
        appId = context.getPackageName();
    }
    
    /**
     * Chooses the test or production API root; every request URL is built from it.
     */
    private String baseUrl()
    {
        if (useTestServer)
        {
            return "https://test.proximity-api.example/api";
        }
        else
        {
            return "https://api.proximity-api.example/api";
        } 
    }
        
    /**
     * Requests beacon data for beaconId, adding X-Api-Token only when a token is stored, so it can
     * run before any profile exists. It dispatches through HttpRequestTask rather than req.send(),
     * and BeaconsFetchHandler reports the result and clears fetchingBeacons.
     */
    public final void fetchBeacons()
    {
        if (!fetchingBeacons)
        {
            fetchingBeacons = true;
            String url = String.format("%1$s/beacons/%2$s", baseUrl(), beaconId);
            HttpRequest req = new HttpRequest();
            req.address = url;
            String token = preferences.getString("solsabex-token", null);
            if (token != null)
            {
                List<NameValuePair> headers = new ArrayList<NameValuePair>();
                headers.add(new BasicNameValuePair("X-Api-Token", token));
                req.headers = headers;
            }
            req.callback = new BeaconsFetchHandler(this);
            req.method = HttpMethod.GET;
            new HttpRequestTask(req).execute();
        }
    }
    
    /**
     * Uploads the given array wrapped as {"data": logs} to the activity endpoint. The call is
     * ignored while an upload is in flight; without a token nothing is sent and savingLogs stays
     * false, so the resend from ProfileHandler can get through.
     */
    public final void saveLogs(final JSONArray logs)
    {
        if (!savingLogs)
        {
            String token = preferences.getString("solsabex-token", null);
            if (token != null)
            {
                // Set only on the send path, so the no-token branch leaves the flag untouched.
                savingLogs = true;
                JSONObject data = new JSONObject();
                try
                {
                    data.put("data", logs);
                }
                catch (JSONException e)
                {
                    // If the put fails, the exception is only printed and the request still goes
                    // out with an empty object as its body.
                    e.printStackTrace();
                }
                String url = String.format("%1$s/activity", baseUrl());
                HttpRequest req = new HttpRequest();
                req.address = url;
                List<NameValuePair> headers = new ArrayList<NameValuePair>();
                headers.add(new BasicNameValuePair("Accept", "application/json"));
                headers.add(new BasicNameValuePair("Content-type", "application/json"));
                headers.add(new BasicNameValuePair("X-Api-Token", token));
                req.headers = headers;
                req.body = data;
                // The handler keeps this same array so that a 403 can re-queue exactly these logs.
                req.callback = new LogsSaveHandler(this, logs);
                req.send();
            }
            else 
            {
                // No token yet: keep the logs and register a profile first
                pendingLogs = logs;
                registerProfile();
            }
        }
    }
    
    /**
     * Sends device attributes to the profile endpoint without any token header; ProfileHandler
     * stores the token from the reply and clears registeringProfile.
     */
    public final void registerProfile()
    {
        if (!registeringProfile)
        {
            registeringProfile = true;
            // A fresh random UUID is made on every call, so each registration sends a different
            // uuid.
            String uuid = UUID.randomUUID().toString();
            String osVersion = Build.VERSION.RELEASE;
            String bluetoothName = BluetoothAdapter.getDefaultAdapter().getName();
            // For example, maker "Maker", model "M1" and adapter name "Phone" give "Maker
            // M1(Phone)", with no space before the parenthesis.
            String deviceName = Build.MANUFACTURER + " " + Build.MODEL + "(" + bluetoothName + ")";
            JSONObject attrs = new JSONObject();
            try
            {
                attrs.put("app_id", appId);
                attrs.put("uuid", uuid);
                attrs.put("os_name", "android");
                attrs.put("os_version", osVersion);
                attrs.put("device", deviceName);
                
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            String url = String.format("%1$s/profile", baseUrl());
            HttpRequest req = new HttpRequest();
            req.address = url;
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            headers.add(new BasicNameValuePair("Content-type", "application/json"));
            req.headers = headers;
            req.body = attrs;
            req.callback = new ProfileHandler(this);
            req.send();
        }
    }

}
