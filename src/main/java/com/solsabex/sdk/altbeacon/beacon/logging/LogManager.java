package com.solsabex.sdk.altbeacon.beacon.logging;

/**
 * The library's log: warnings always go to the logger, debug messages only once verbose logging is
 * on.
 */
public final class LogManager {

    // The logger in use
    private static Logger logger = VerboseAndroidLogger.create();

    // Whether debug messages are logged
    private static boolean verboseLoggingEnabled = false;

    // Sets the logger
    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    // Turns verbose logging on
    public static void enableVerboseLogging() {
        verboseLoggingEnabled = true;
    }

    // Logs a debug message when verbose logging is on
    public static void d(String tag, String message) {
        if (verboseLoggingEnabled) {
            logger.d(tag, message);
        }
    }

    // Logs a warning
    public static void w(String tag, String message) {
        logger.w(tag, message);
    }
}
