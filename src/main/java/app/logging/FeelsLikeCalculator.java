package app.logging;

import android.util.Log;

/**
 * Transport-runtime logging used by the CCT transport backend (the Firebase datatransport
 * {@code Logging} helper): tags get the "TRuntime." prefix.
 */
public final class FeelsLikeCalculator {

    private FeelsLikeCalculator() {
    }

    private static String tag(String tag) {
        return "TRuntime.".concat(tag);
    }

    /** Logs an error with its throwable when the prefixed tag is loggable at ERROR. */
    public static void logError(String tag, String message, Throwable error) {
        String t = tag(tag);
        // A tag with no level set through a system property defaults to INFO, so errors pass this
        // check.
        if (Log.isLoggable(t, Log.ERROR)) {
            Log.e(t, message, error);
        }
    }

    /** Logs String.format(format, arg) when the prefixed tag is loggable at DEBUG. */
    public static void logDebug(String tag, String format, Object arg) {
        String t = tag(tag);
        if (Log.isLoggable(t, Log.DEBUG)) {
            // String.format runs only after the level check, so a disabled debug level costs no
            // formatting.
            Log.d(t, String.format(format, arg));
        }
    }
}
