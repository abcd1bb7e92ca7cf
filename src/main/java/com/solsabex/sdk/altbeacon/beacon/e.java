package com.solsabex.sdk.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solsabex.sdk.altbeacon.beacon.logging.LogManager;
import com.solsabex.sdk.altbeacon.beacon.service.BeaconService;
import com.solsabex.sdk.altbeacon.beacon.service.StartRMData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The beacon manager, one per application. It binds to the scanning service, keeps the parsers and
 * notifiers the service uses, and sends it the regions to range and monitor.
 */
public class e {

	private static final String TAG = "BeaconManager";

	// The application's manager
	private static e a;

	// Whether the manager logs what it does
	public static boolean b = false;

	// The application context
	private final Context c;

	// The beacon parsers
	private final List d = new CopyOnWriteArrayList();

	// Bound consumers and their service connections
	private final Map q = new HashMap();

	// Monitored regions
	private final Set g = new HashSet();

	// Ranged regions, guarded by their own monitor
	public final Set h = new HashSet();

	// True in background mode
	public boolean i = false;

	// Foreground scan period and between-scan period, then background scan period and between-scan
	// period, in milliseconds
	public long k = 1100L;
	public long l = 0L;
	public long m = 10000L;
	public long n = 300000L;

	// The range notifier
	private m o;

	// The monitor notifier
	private com.solsabex.sdk.altbeacon.beacon.startup.a p;

	// Messenger to the scanning service, null until bound
	public Messenger c_3;

	private e(Context context) {
		this.c = context;
	}

	// The application's manager, made on first use
	public static synchronized e a(Context context) {
		if (a == null) {
			a = new e(context.getApplicationContext());
		}
		return a;
	}

	// Turns on the manager's debug logging
	public static void l() {
		b = true;
	}

	// The parsers, which the caller may add to
	public List a() {
		return d;
	}

	// Sets the range notifier
	public void a(m notifier) {
		o = notifier;
	}

	// The range notifier
	public m d() {
		return o;
	}

	// Sets the monitor notifier
	public void a(com.solsabex.sdk.altbeacon.beacon.startup.a notifier) {
		p = notifier;
	}

	// The monitor notifier
	public com.solsabex.sdk.altbeacon.beacon.startup.a e() {
		return p;
	}

	// The app's package name
	public String c() {
		return c.getPackageName();
	}

	// Scan period of the current mode
	public long i() {
		return i ? m : k;
	}

	// Between-scan period of the current mode
	public long j() {
		return i ? n : l;
	}

	// Binds the consumer to the scanning service; its a() runs once connected
	public void a(d consumer) {
		f connection = new f(this, consumer);
		synchronized (q) {
			q.put(consumer, connection);
		}
		consumer.a(new Intent(consumer.b(), BeaconService.class), connection);
	}

	// Unbinds the consumer; the messenger goes once no consumer is left
	public void b(d consumer) {
		f connection;
		synchronized (q) {
			connection = (f) q.remove(consumer);
			if (q.isEmpty()) {
				c_3 = null;
			}
		}
		if (connection != null) {
			consumer.a(connection);
		}
	}

	// Starts monitoring the region (message 4)
	public void a(Region region) throws RemoteException {
		a(4, region);
		synchronized (g) {
			g.add(region);
		}
	}

	// Stops monitoring the region (message 5)
	public void b(Region region) throws RemoteException {
		a(5, region);
		synchronized (g) {
			g.remove(region);
		}
	}

	// Enters or leaves background mode and sends the ranged and monitored regions again with the
	// new mode's periods
	public void a(boolean background) {
		if (b) {
			LogManager.d(TAG, "background mode " + background);
		}
		i = background;
		if (c_3 != null) {
			try {
				for (Object region : a(h)) {
					a(2, (Region) region);
				}
				for (Object region : a(g)) {
					a(4, (Region) region);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// A copy of a region set, taken under its monitor
	private static List a(Set regions) {
		synchronized (regions) {
			return new ArrayList(regions);
		}
	}

	// Sends the service a message of the given kind for the region, with the current periods
	private void a(int what, Region region) throws RemoteException {
		if (c_3 == null) {
			throw new RemoteException("The BeaconManager is not bound to the service.");
		}
		Message msg = Message.obtain(null, what, 0, 0);
		msg.obj = new StartRMData(region, c(), i(), j(), i);
		if (b) {
			LogManager.d(TAG, "message " + what + ": " + msg.obj);
		}
		c_3.send(msg);
	}
}
