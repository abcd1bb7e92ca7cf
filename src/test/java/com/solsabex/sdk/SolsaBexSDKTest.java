/*
 * Tests SolsaBexSDK against a local ProximityApiServer: fetching known beacons, turning scanned
 * advertisements into broadcasts, tracking and uploading events, and the guards on startListening.
 * Each test starts and ends with resetStatics, because the SDK, scanner, beacon manager and
 * broadcast manager are process-wide singletons that would otherwise carry state from one test
 * into the next.
 */
package com.solsabex.sdk;

import static com.solsabex.sdk.SdkHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import com.solsabex.stub.ProximityApiServer;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SolsaBexSDKTest {
    /**
     * The host names the server records: configure with one argument uses the live host, with
     * "dev" first the dev host.
     */
    private static final String LIVE = "api.proximity-api.example", DEV = "test.proximity-api.example";
    private ProximityApiServer server;
    private SolsaBexSDK sdk;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        resetStatics();
        server = ProximityApiServer.start();
        sdk = SolsaBexSDK.getInstance(app());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetStatics();
    }

    /** Bluetooth on and the beacon service served, then configure and startListening until the known beacons are in. */
    private List<SurgeInfo> listen() throws Exception {
        adapter = bluetooth(true);
        serveBeaconService();
        // The receiver is registered before startListening, so no broadcast is missed.
        List<SurgeInfo> seen = broadcasts();
        sdk.configure("billiards-demo");
        sdk.startListening();
        until(() -> !sdk.knownBeacons.isEmpty());
        return seen;
    }

    @Test
    public void listeningFetchesKnownBeaconsAndBroadcastsSightings() throws Exception {
        List<SurgeInfo> seen = listen();
        // Configuring with one argument fetches that key's beacons from the live host, in one
        // request.
        assertEquals(asList("GET " + LIVE + " /api/beacons/billiards-demo"), server.requests());

        // The server knows beacon 1:42, so its broadcast carries the server's name, user info and
        // position.
        sight(adapter, 1, 42);
        assertEquals(1, seen.size());
        SurgeInfo known = seen.get(0);
        assertEquals(asList("Table 7", "corner pocket", 3, 4, 1),
                asList(known.getName(), known.getUserinfo(), known.getPosX(), known.getPosY(), known.getPosZ()));

        // The unknown beacon 9:9 is broadcast only on its third sighting, under the name SolsaBex
        // and without a position.
        sight(adapter, 9, 9);
        sight(adapter, 9, 9);
        assertEquals(1, seen.size());
        sight(adapter, 9, 9);
        assertEquals(2, seen.size());
        assertEquals(asList("SolsaBex", 9, 9, false),
                asList(seen.get(1).getName(), seen.get(1).getMajor(), seen.get(1).getMinor(), seen.get(1).hasPos()));
    }

    @Test
    public void nearerOfTwoBeaconsLessThanOneMetreApartIsBroadcast() throws Exception {
        List<SurgeInfo> seen = listen();
        // With tx power -59 the two beacons are about 0.66 m apart, under one metre, so only the
        // nearer, known beacon 1:42 is broadcast, although 1:43 was heard first.
        advertise(adapter, 1, 43, -64); // 1.78 m, advertised first
        advertise(adapter, 1, 42, -60); // 1.12 m
        endScanCycle();
        assertEquals(asList("Table 7"), asList(seen.stream().map(SurgeInfo::getName).toArray()));
    }

    @Test
    public void trackRegistersTokenUploadsAtTenAndResendsAfter403() throws Exception {
        sdk.configure("dev", "billiards-demo");
        // Nine events stay pending and send nothing; the tenth starts the upload.
        for (int n = 1; n < 10; n++) sdk.track("event " + n);
        assertEquals(0, server.requests().size());
        sdk.track("event 10");
        // The three requests are the profile registration, the activity upload and a beacon fetch,
        // in the order asserted below.
        until(() -> server.requests().size() == 3);
        assertEquals(10, server.activity().length());

        // Once tokens are revoked, the next upload is refused with 403; the SDK registers a new
        // profile, resends and fetches again, which takes the count from three to seven.
        server.revokeTokens();
        for (int n = 11; n <= 20; n++) sdk.track("event " + n);
        until(() -> server.requests().size() == 7);
        String profile = "POST " + DEV + " /api/profile", upload = "POST " + DEV + " /api/activity",
                fetch = "GET " + DEV + " /api/beacons/billiards-demo";
        assertEquals(asList(profile, upload, fetch, upload, profile, upload, fetch), server.requests());
        // All 20 events arrive with the resent batch included, and the last event sits at index
        // 19.
        assertEquals(20, server.activity().length());
        assertEquals("event 20", server.activity().getJSONObject(19).getString("event"));
    }

    @Test
    public void stopListeningAndRefreshUploadPendingLogs() throws Exception {
        sdk.configure("billiards-demo");
        sdk.track("stop");
        sdk.stopListening();
        // The wait also covers pendingLogs emptying, so the refresh upload below holds only the
        // new event.
        until(() -> server.activity().length() == 1 && sdk.pendingLogs.length() == 0);
        sdk.track("refresh");
        sdk.refresh();
        until(() -> server.activity().length() == 2);
        assertEquals("refresh", server.activity().getJSONObject(1).getString("event"));
    }

    @Test
    public void receivedBeaconsKeepsPositionOnlyWithHasPosAndNullUserinfo() throws Exception {
        sdk.receivedBeacons(new JSONObject("{data:[{major:1,minor:2,name:A,userinfo:null,has_pos:1,pos_x:5,pos_y:6,pos_z:7},"
                + "{major:1,minor:3,name:B,userinfo:u,has_pos:2,pos_x:5,pos_y:6,pos_z:7}]}"));
        SurgeInfo a = (SurgeInfo) sdk.knownBeacons.get("1:2"), b = (SurgeInfo) sdk.knownBeacons.get("1:3");
        assertEquals(asList("A", null, true, 5, 6, 7), asList(a.getName(), a.getUserinfo(), a.hasPos(), a.getPosX(), a.getPosY(), a.getPosZ()));
        assertEquals(asList("B", "u", false, 0, 0, 0), asList(b.getName(), b.getUserinfo(), b.hasPos(), b.getPosX(), b.getPosY(), b.getPosZ()));
    }

    @Test
    public void startListeningNeedsConfigureAndOnlyLogsWithBluetoothOff() {
        // startListening throws when configure has not been called.
        assertThrows(RuntimeException.class, sdk::startListening);
        bluetooth(false);
        sdk.configure("billiards-demo");
        sdk.startListening();
        // With the adapter off, startListening only logs: no beacon fetch starts and no scan
        // callback is installed.
        assertEquals("requires enabled Bluetooth", ShadowLog.getLogsForTag("SolsaBexSDK").get(0).msg);
        assertFalse(sdk.uploader.fetchingBeacons);
        assertNull(BeaconScanner.callback);
    }
}
