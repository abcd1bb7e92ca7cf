package com.solsabex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.solsabex.sdk.altbeacon.beacon.BeaconManager;
import com.solsabex.sdk.altbeacon.beacon.service.BeaconService;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part in the SDK's tests, and the statics one sandbox keeps from test to test. */
public final class SdkHost {
    public static final String SDK_UUID = "CE131BA25C9746AAA71B81B9265D798E";

    public interface Check { boolean ok() throws Exception; }

    public static Application app() { return RuntimeEnvironment.getApplication(); }

    public static void resetStatics() throws Exception {
        set(SolsaBexSDK.class, "instance");
        set(BeaconScanner.class, "instance");
        set(BeaconScanner.class, "callback");
        set(BeaconManager.class, "instance");
        set(LocalBroadcastManager.class, "mInstance");
    }

    private static void set(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** LE on, the adapter on or off. */
    public static BluetoothAdapter bluetooth(boolean enabled) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    public static void serveBeaconService() {
        Intent bind = new Intent(app(), BeaconService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(BeaconService.class).onBind(bind));
    }

    /** Collects the SurgeInfo of each SDK broadcast. */
    public static List<SurgeInfo> broadcasts() {
        List<SurgeInfo> seen = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getParcelableExtra(SolsaBexSDKConstants.SURGE_BEACON));
            }
        }, new IntentFilter(SolsaBexSDKConstants.SURGE_BEACON_DID_FOUND_KNOWN_LOCATION));
        return seen;
    }

    /** A scan record: flags, then a manufacturer block of the given type code, uuid, major, minor, tx power -59. */
    public static byte[] advertisement(String typeCode, String uuid, int major, int minor) {
        return new BigInteger(String.format("0201061aff4c00%s%s%04x%04xc5", typeCode, uuid, major, minor), 16).toByteArray();
    }

    /** One advertisement of the SDK's uuid, then the end of the scan cycle. */
    public static void sight(BluetoothAdapter adapter, int major, int minor) {
        advertise(adapter, major, minor, -65);
        endScanCycle();
    }

    public static void endScanCycle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** One advertisement of the SDK's uuid received at the given RSSI; with tx power -59, -65 is 2 m. */
    public static void advertise(BluetoothAdapter adapter, int major, int minor, int rssi) {
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), rssi,
                advertisement("0215", SDK_UUID, major, minor));
    }

    /** Idles the main looper until the check holds, for at most 10 s. */
    public static void until(Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !check.ok(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
