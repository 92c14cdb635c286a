package cl.dorvalix.android.izit.utils;

import java.util.Locale;

/**
 * App-wide log front: forwards to android.util.Log only when the message's priority reaches the
 * level set with setLogLevel (VERBOSE until then).
 */
public class Log {

    /**
     * Level given by the name "NONE": above every Android priority, so nothing is logged.
     */
    private static final int NONE = android.util.Log.ASSERT + 1;

    private static volatile int logLevel = android.util.Log.VERBOSE;

    private Log() {
    }

    /**
     * Sets the level from an android level name (VERBOSE, DEBUG, INFO, WARN, ERROR or NONE),
     * ignoring case and surrounding spaces. A null or unknown name leaves the level unchanged.
     */
    public static void setLogLevel(String level) {
        if (level == null) {
            return;
        }
        switch (level.trim().toUpperCase(Locale.US)) {
            case "VERBOSE":
                logLevel = android.util.Log.VERBOSE;
                break;
            case "DEBUG":
                logLevel = android.util.Log.DEBUG;
                break;
            case "INFO":
                logLevel = android.util.Log.INFO;
                break;
            case "WARN":
                logLevel = android.util.Log.WARN;
                break;
            case "ERROR":
                logLevel = android.util.Log.ERROR;
                break;
            case "NONE":
                logLevel = NONE;
                break;
            default:
                break;
        }
    }

    /**
     * True when verbose messages are logged; callers use it to skip building verbose text.
     */
    public static boolean isVerbose() {
        return isLoggable(android.util.Log.VERBOSE);
    }

    private static boolean isLoggable(int priority) {
        return priority >= logLevel;
    }

    public static void v(String tag, String msg) {
        if (isLoggable(android.util.Log.VERBOSE)) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isLoggable(android.util.Log.VERBOSE)) {
            android.util.Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (isLoggable(android.util.Log.DEBUG)) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLoggable(android.util.Log.INFO)) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLoggable(android.util.Log.WARN)) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLoggable(android.util.Log.ERROR)) {
            android.util.Log.e(tag, msg, tr);
        }
    }
}
