package com.solsabex.sdk.altbeacon.beacon.logging;

/**
 * The library's log: warnings always go to the logger, debug messages only once verbose logging is
 * on.
 */
public final class c {

    // The logger in use
    private static d a = e.a();

    // Whether debug messages are logged
    private static boolean b = false;

    // Sets the logger
    public static void a(d logger) {
        a = logger;
    }

    // Turns verbose logging on
    public static void b() {
        b = true;
    }

    // Logs a debug message when verbose logging is on
    public static void a(String tag, String message) {
        if (b) {
            a.a(tag, message);
        }
    }

    // Logs a warning
    public static void b(String tag, String message) {
        a.b(tag, message);
    }
}
