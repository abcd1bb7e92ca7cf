/*
 * Handles the log-upload reply. On success it notifies the listener and chains a beacon fetch; on
 * 403 it re-queues the same logs and registers a new profile, whose handler resends them; any
 * other status goes to the listener as an error.
 */
package com.solsabex.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

final class LogsSaveHandler implements HttpCallback
{
    final ApiClient client;
    final JSONArray logs;
    
    LogsSaveHandler(ApiClient client, JSONArray logs)
    {
        this.client = client;
        this.logs = logs;
    }
    
    @Override
    public final void onResponse(int code, JSONObject obj)
    {
        if (code == 200)
        {
            client.listener.logsSaved();
            client.fetchBeacons();
        }
        else if (code == 403)
        {
            client.pendingLogs = logs;
            client.registerProfile();
        }
        else
        {
            client.listener.savingLogsFailedWithError("HTTP Status: " + code + " body: " + obj.toString());
        }
        // Reset after the branch runs; on the 403 path registerProfile only queues a request, so
        // the resend comes later, after this flag is already false.
        client.savingLogs = false;
    }
    
    @Override
    public final void onError(String message)
    {
        client.listener.savingLogsFailedWithError(message);
        client.savingLogs = false;
    }
}
