/*
 * Checks that ApiClient reports a failed beacon fetch and a failed log upload through
 * SolsaBexListener, each exactly once. The listener fails the test on any success and records each
 * failure message in a copy-on-write list, which callbacks from other threads can append to.
 */
package com.solsabex.sdk;

import static com.solsabex.sdk.SdkHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.solsabex.stub.ProximityApiServer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientFailureTest {
    private final List<String> failures = new CopyOnWriteArrayList<>();

    private final SolsaBexListener listener = new SolsaBexListener() {
        public void receivedBeacons(JSONObject response) { fail("fetch succeeded"); }
        public void fetchingBeaconsFailedWithError(String message) { failures.add("fetch: " + message); }
        public void logsSaved() { fail("upload succeeded"); }
        public void savingLogsFailedWithError(String message) { failures.add("upload: " + message); }
    };

    @Test
    public void fetchAndUploadFailuresReachTheListener() throws Exception {
        ApiClient client = new ApiClient(app(), listener);
        // The local server does not know this key and answers 404, and that status and body appear
        // verbatim in the failure message.
        client.beaconId = "unknown-key";
        ProximityApiServer server = ProximityApiServer.start();
        try {
            client.fetchBeacons();
            until(() -> !client.fetchingBeacons);
        } finally {
            // The server is stopped before the upload, so the upload's connection is refused.
            server.stop();
        }
        assertEquals("fetch: HTTP Status: 404 body: {\"status\":\"error\",\"message\":\"unknown client key\"}", failures.get(0));

        // Gives the client a stored token before the upload.
        client.preferences.edit().putString("solsabex-token", "t").apply();
        client.saveLogs(new JSONArray("[{event:e}]"));
        until(() -> failures.size() >= 2);
        // After the second failure, the short sleep and a looper idle give any duplicate callback
        // time to arrive, so the exact list compared below shows that each failure was reported
        // once.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reported once", List.of(failures.get(0), "upload: Connection refused"), failures);
    }
}
