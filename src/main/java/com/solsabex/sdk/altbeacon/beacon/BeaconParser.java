package com.solsabex.sdk.altbeacon.beacon;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Beacon parser. A layout such as "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24" names byte ranges of
 * a manufacturer-specific data block, counted from its first byte (the company id is bytes 0-1):
 * m the type code that must match, i an identifier, p the signed tx power byte.
 */
public class BeaconParser {

	// Start and end offsets of the type code, and the bytes it must hold
	private int typeCodeStart;
	private int typeCodeEnd;
	private byte[] typeCode;

	// Start and end offsets of each identifier, in layout order
	private final List identifierRanges = new ArrayList();

	// Offset of the tx power byte
	private int txPowerOffset;

	// Reads the layout's terms and returns this parser
	public BeaconParser setBeaconLayout(String layout) {
		for (String term : layout.split(",")) {
			String[] parts = term.trim().split("[:=-]");
			int start = Integer.parseInt(parts[1]);
			int end = Integer.parseInt(parts[2]);
			if (parts[0].equals("m")) {
				typeCodeStart = start;
				typeCodeEnd = end;
				typeCode = new byte[end - start + 1];
				for (int n = 0; n < typeCode.length; n++) {
					typeCode[n] = (byte) Integer.parseInt(parts[3].substring(2 * n, 2 * n + 2), 16);
				}
			} else if (parts[0].equals("i")) {
				identifierRanges.add(new int[] { start, end });
			} else if (parts[0].equals("p")) {
				txPowerOffset = start;
			}
		}
		return this;
	}

	/**
	 * Turns a scan record into a Beacon when one of its manufacturer-specific data blocks (AD type
	 * 0xff) matches the layout; otherwise returns null.
	 */
	public Beacon fromScanData(byte[] scanRecord, int rssi, BluetoothDevice device) {
		// Each AD structure is a length byte, then that many bytes: the type, then the data
		for (int pos = 0; pos + 1 < scanRecord.length && scanRecord[pos] != 0; pos += (scanRecord[pos] & 0xff) + 1) {
			int type = scanRecord[pos + 1] & 0xff;
			int data = pos + 2;
			int length = Math.min(scanRecord[pos] & 0xff, scanRecord.length - pos - 1) - 1;
			if (type == 0xff && matchesLayout(scanRecord, data, length)) {
				Beacon beacon = new Beacon();
				for (Object range : identifierRanges) {
					beacon.identifiers.add(identifierFrom(scanRecord, data + ((int[]) range)[0], data + ((int[]) range)[1]));
				}
				beacon.rssi = rssi;
				beacon.txPower = scanRecord[data + txPowerOffset];
				beacon.bluetoothAddress = device.getAddress();
				return beacon;
			}
		}
		return null;
	}

	// Whether a block of the given length at data holds every offset of the layout and its type code
	private boolean matchesLayout(byte[] record, int data, int length) {
		int last = Math.max(typeCodeEnd, txPowerOffset);
		for (Object range : identifierRanges) {
			last = Math.max(last, ((int[]) range)[1]);
		}
		if (last >= length) {
			return false;
		}
		for (int n = 0; n < typeCode.length; n++) {
			if (record[data + typeCodeStart + n] != typeCode[n]) {
				return false;
			}
		}
		return true;
	}

	// Makes an identifier from bytes start to end: a UUID from 16 bytes, else an unsigned number
	private static Identifier identifierFrom(byte[] record, int start, int end) {
		StringBuilder hex = new StringBuilder();
		long value = 0;
		for (int n = start; n <= end; n++) {
			hex.append(String.format("%02x", record[n] & 0xff));
			value = (value << 8) | (record[n] & 0xff);
		}
		if (end - start == 15) {
			hex.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-');
			return Identifier.parse(hex.toString());
		}
		return Identifier.parse(Long.toString(value));
	}
}
