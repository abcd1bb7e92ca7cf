package com.solsabex.sdk.altbeacon.beacon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The manager's connection to the scanning service for one consumer.
 */
final class BeaconServiceConnection implements ServiceConnection {

	// The manager
	private final BeaconManager beaconManager;

	// The consumer told once connected
	private final BeaconConsumer consumer;

	BeaconServiceConnection(BeaconManager manager, BeaconConsumer consumer) {
		this.beaconManager = manager;
		this.consumer = consumer;
	}

	// Wraps the binder in the manager's messenger, then tells the consumer
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		beaconManager.serviceMessenger = new Messenger(binder);
		consumer.onBeaconServiceConnect();
	}

	// The service is gone: so is the messenger
	@Override
	public void onServiceDisconnected(ComponentName name) {
		beaconManager.serviceMessenger = null;
	}
}
