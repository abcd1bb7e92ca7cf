/*
 * Checks BeaconParser and Region on scan records built by SdkHost.advertisement. The layout string
 * places a type code, three identifiers and the tx power at byte offsets within the manufacturer
 * block. A Region matches a beacon when each non-null identifier it holds equals the beacon's
 * identifier at that position.
 */
package com.solsabex.sdk.altbeacon.beacon;

import static com.solsabex.sdk.SdkHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconRulesTest {
    /**
     * Layout terms: m matches bytes 2-3 against 0215, i reads identifiers from bytes 4-19, 20-21
     * and 22-23, and p reads the tx power from byte 24.
     */
    private static final String LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private static final String OTHER_UUID = "00112233445566778899AABBCCDDEEFF";
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    @Test
    public void parserReadsItsLayoutFromManufacturerBlocksOnly() {
        Beacon beacon = new BeaconParser().setBeaconLayout(LAYOUT).fromScanData(advertisement("0215", SDK_UUID, 1, 42), -65, device);
        // The 16 uuid bytes come back as a hyphenated lowercase uuid, the two-byte identifiers as
        // integers, and the tx power as -59.
        assertEquals(asList("ce131ba2-5c97-46aa-a71b-81b9265d798e", 1, 42, -59, -65, "00:11:22:33:44:55"),
                asList(beacon.getId1().toString(), beacon.getId2().toInt(), beacon.getId3().toInt(), beacon.getTxPower(), beacon.getRssi(), beacon.getBluetoothAddress()));
        assertEquals(beacon.getIdentifiers(), beacon.identifiers);
        // RSSI -65 against tx power -59 gives about 2 m.
        assertEquals(2.0, beacon.getDistance(), 0.01);

        // A record whose type code differs from the layout's, or one without a manufacturer block,
        // parses to null; putting that code in the layout makes the record parse.
        assertNull(new BeaconParser().setBeaconLayout(LAYOUT).fromScanData(advertisement("beac", SDK_UUID, 1, 42), -65, device));
        assertNull(new BeaconParser().setBeaconLayout(LAYOUT).fromScanData(new byte[] {2, 1, 6, 5, 0x09, 'n', 'a', 'm', 'e'}, -65, device));
        assertNotNull(new BeaconParser().setBeaconLayout(LAYOUT.replace("0215", "beac")).fromScanData(advertisement("beac", SDK_UUID, 1, 42), -65, device));
    }

    @Test
    public void regionNullIdentifiersMatchAnyValue() {
        Beacon beacon = new BeaconParser().setBeaconLayout(LAYOUT).fromScanData(advertisement("0215", SDK_UUID, 1, 42), -65, device);
        Identifier sdkUuid = Identifier.parse("CE131BA2-5C97-46AA-A71B-81B9265D798E");
        assertTrue(new Region("r", sdkUuid, null, null).matchesBeacon(beacon));
        assertTrue(new Region("r", null, Identifier.fromInt(1), Identifier.parse("42")).matchesBeacon(beacon));
        assertFalse(new Region("r", sdkUuid, Identifier.fromInt(2), null).matchesBeacon(beacon));
        // The regex puts hyphens after the 8th, 12th, 16th and 20th hex digits, giving the uuid
        // form.
        assertFalse(new Region("r", Identifier.parse(OTHER_UUID.replaceAll("(.{8})(.{4})(.{4})(.{4})", "$1-$2-$3-$4-")), null, null)
                .matchesBeacon(beacon));
        // A layout with two identifiers gives a beacon with no third, and a region that asks for a
        // third value does not match it.
        Beacon twoIds = new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,p:24-24").fromScanData(advertisement("0215", SDK_UUID, 1, 42), -65, device);
        assertFalse(new Region("r", sdkUuid, Identifier.fromInt(1), Identifier.fromInt(42)).matchesBeacon(twoIds));
    }
}
