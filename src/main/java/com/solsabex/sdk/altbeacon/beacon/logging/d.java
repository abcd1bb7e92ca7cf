package com.solsabex.sdk.altbeacon.beacon.logging;

/**
 * A logger: where the library's messages go.
 */
public interface d {
    // Logs a debug message
    void a(String tag, String message);

    // Logs a warning
    void b(String tag, String message);
}
