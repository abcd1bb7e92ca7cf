package com.solsabex.sdk.altbeacon.beacon.startup;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The bootstrap's consumer of the manager's binding: binds with the notifier's context and hands the
 * connection back to the bootstrap.
 */
final class c implements com.solsabex.sdk.altbeacon.beacon.d {

    // The bootstrap
    private final b a;

    c(b bootstrap) {
        this.a = bootstrap;
    }

    // Connected: the bootstrap starts monitoring
    @Override
    public void a() {
        a.b();
    }

    // Unbinds the given service connection
    @Override
    public void a(ServiceConnection conn) {
        b().unbindService(conn);
    }

    // Binds the given connection to the service described by the intent
    @Override
    public boolean a(Intent intent, ServiceConnection connection) {
        return b().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    // The notifier's context
    @Override
    public Context b() {
        return a.c();
    }
}
