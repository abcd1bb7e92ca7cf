/*
 * Runs the SDK end to end inside Robolectric. The test first plays the host, enabling Bluetooth
 * LE, serving the beacon scanning service and starting a local proximity API server. It then plays
 * the app: it registers a broadcast receiver, configures and starts the SDK, feeds one scanned
 * advertisement and tracks an event. Progress comes from idling the main looper, where the SDK's
 * callbacks and broadcasts run.
 */
package com.solsabex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.solsabex.sdk.altbeacon.beacon.service.BeaconService;
import com.solsabex.stub.ProximityApiServer;
import java.math.BigInteger;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The SDK at work: run with `mvn -B test -Dtest=SdkExample`. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        // The host's part: LE and an enabled adapter, the scanning service, the server.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Intent bind = new Intent(app, BeaconService.class);
        // Robolectric makes no real service binding, so bindService calls for this component are
        // answered with the binder of the service set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(BeaconService.class).onBind(bind));
        ProximityApiServer server = ProximityApiServer.start();

        // The app's part.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SurgeInfo info = intent.getParcelableExtra(SolsaBexSDKConstants.SURGE_BEACON);
                System.out.println("SurgeInfo: " + info.getName() + " (" + info.getMajor() + ":" + info.getMinor()
                        + ", " + info.getUserinfo() + ") at " + info.getPosX() + "," + info.getPosY() + "," + info.getPosZ());
            }
        }, new IntentFilter(SolsaBexSDKConstants.SURGE_BEACON_DID_FOUND_KNOWN_LOCATION));
        SolsaBexSDK sdk = SolsaBexSDK.getInstance(app);
        sdk.configure("billiards-demo");
        sdk.startListening();
        // Waits until the fetch from the server has filled the known beacons, so the sighting
        // below can be matched against them.
        until(() -> !sdk.knownBeacons.isEmpty());

        // The host's part: one advertisement of beacon 1:42, then the scan cycle's end.
        byte[] record = new BigInteger("0201061aff4c000215" + "CE131BA25C9746AAA71B81B9265D798E" + "0001002ac5", 16).toByteArray();
        // This is the record SdkHost.advertise builds for major 1 and minor 42, received at RSSI
        // -65 from a fixed device address.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -65, record);
        // Moving the main looper's clock on by 1.1 s lets the scan cycle end, and the sighting is
        // processed and broadcast then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        sdk.track("example");
        sdk.stopListening();
        // stopListening uploads the pending logs, so the wait ends once the server holds two
        // activity entries.
        until(() -> server.activity().length() == 2);
        System.out.println("Server received: " + server.requests());
        System.out.println("Activity: " + server.activity());
        server.stop();
    }

    private static void until(Callable<Boolean> check) throws Exception {
        // Polls every 10 ms for up to 10 s and idles the main looper between checks so queued
        // callbacks can run; a check that never holds ends in an AssertionError.
        for (long end = System.currentTimeMillis() + 10000; !check.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
