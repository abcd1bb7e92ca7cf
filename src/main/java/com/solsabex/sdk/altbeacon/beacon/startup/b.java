package com.solsabex.sdk.altbeacon.beacon.startup;

import android.os.RemoteException;

import com.solsabex.sdk.altbeacon.beacon.Region;
import com.solsabex.sdk.altbeacon.beacon.e;

/**
 * Bootstrap: binds the manager and, once connected, monitors the region for the notifier.
 */
public class b {

    // The notifier, made the manager's monitor notifier once connected
    private final a a;

    // The region to monitor
    private final Region b;

    // The manager
    private final e c;

    // This bootstrap's consumer of the manager's binding
    private final com.solsabex.sdk.altbeacon.beacon.d d;

    public b(a notifier, Region region) {
        this.a = notifier;
        this.b = region;
        this.c = e.a(notifier.a());
        this.d = new c(this);
        this.c.a(this.d);
    }

    // Connected: the notifier becomes the monitor notifier and monitoring of the region starts
    final void b() {
        c.a(a);
        try {
            c.a(b);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // The notifier's context
    final android.content.Context c() {
        return a.a();
    }

    // Stops monitoring the region and unbinds
    public void a() {
        try {
            c.b(b);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        c.b(d);
    }
}
