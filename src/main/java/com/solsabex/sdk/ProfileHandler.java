/*
 * Handles the profile-registration reply. On HTTP 200 with "status" equal to "ok" it stores
 * data.token in the shared preferences and, if logs were held back, sends them with saveLogs.
 */
package com.solsabex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfileHandler implements HttpCallback
{
    final ApiClient client;
    
    ProfileHandler(ApiClient client)
    {
        this.client = client;
    }
    
    @Override
    public final void onResponse(int code, JSONObject obj)
    {
        try
        {
            // The status-code check short-circuits, so the body is read only on 200; a missing key
            // throws JSONException, which is printed and leaves no token stored.
            if (code == 200 && obj.getString("status").equals("ok"))
            {
                JSONObject data = obj.getJSONObject("data");
                String token = data.getString("token");
                // apply() updates the in-memory preferences at once, so the saveLogs call below
                // already sees the new token.
                client.preferences.edit().putString("solsabex-token", token).apply();
                if (client.pendingLogs != null && client.pendingLogs.length() > 0)
                {
                    client.saveLogs(client.pendingLogs);
                    // Cleared only after saveLogs has taken the array.
                    client.pendingLogs = null;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Placed outside the try so the flag is reset even when parsing fails.
        client.registeringProfile = false;
    }
    
    @Override
    public final void onError(String message)
    {
        // pendingLogs is kept here, so a later registration can still send them.
        client.registeringProfile = false;
    }
}
