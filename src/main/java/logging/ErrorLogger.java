package logging;

import android.util.Log;

/**
 * Logs a caught error under the caller's tag, with the given message prefix followed by the
 * error's own message.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logError(Throwable error, StringBuilder message, String tag) {
        // This appends to the caller's builder, so the caller's message changes. A null error
        // message appends "null".
        message.append(error.getMessage());
        Log.e(tag, message.toString(), error);
    }
}
