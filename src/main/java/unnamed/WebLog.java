/*
 * Logging helpers whose behavior follows the WebConfig.debug flag. Tags get the "agentweb-"
 * prefix; info and error log only when debug is on, fail throws when debug is on and logs
 * otherwise, and errorWithCause always logs with the tag unchanged.
 */
package unnamed;

import android.util.Log;

public class WebLog {
    public static void fail(String tag, String message, Throwable throwable) {
        // When debug is on, the failure surfaces as a RuntimeException wrapping the cause, so the
        // log line below runs only when debug is off.
        if (isDebug()) {
            throw new RuntimeException("agentweb-".concat(tag) + " " + message, throwable);
        }

        Log.e("agentweb-".concat(tag), message, throwable);
    }

    public static void error(String tag, String message) {
        if (isDebug()) {
            Log.e("agentweb-".concat(tag), message);
        }
    }

    public static boolean isDebug() {
        return WebConfig.debug;
    }

    public static void errorWithCause(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void info(String tag, String message) {
        if (isDebug()) {
            Log.i("agentweb-".concat(tag), message);
        }
    }
}
