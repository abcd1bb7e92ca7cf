package com.solsabex.sdk.altbeacon.beacon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The manager's connection to the scanning service for one consumer.
 */
final class f implements ServiceConnection {

	// The manager
	private final e a;

	// The consumer told once connected
	private final d b;

	f(e manager, d consumer) {
		this.a = manager;
		this.b = consumer;
	}

	// Wraps the binder in the manager's messenger, then tells the consumer
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		a.c_3 = new Messenger(binder);
		b.a();
	}

	// The service is gone: so is the messenger
	@Override
	public void onServiceDisconnected(ComponentName name) {
		a.c_3 = null;
	}
}
