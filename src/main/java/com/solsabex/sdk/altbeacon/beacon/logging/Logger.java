package com.solsabex.sdk.altbeacon.beacon.logging;

/**
 * A logger: where the library's messages go.
 */
public interface Logger {
    // Logs a debug message
    void d(String tag, String message);

    // Logs a warning
    void w(String tag, String message);
}
