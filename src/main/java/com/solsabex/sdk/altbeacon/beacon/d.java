package com.solsabex.sdk.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The overloads of a are chosen by argument types, and b returns a Context.
 */
public interface d {
    void a();

    // Unbinds the given service connection
    void a(ServiceConnection conn);

    // Binds the given connection to the service described by the intent
    boolean a(Intent intent, ServiceConnection connection);

    Context b();
}
