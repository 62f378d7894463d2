package unnamed

import android.util.Log

object Logger {
    private const val TAG = "yiqudao"

    /**
     * Logs the values joined by spaces at debug level; a Throwable is logged with its stack trace.
     */
    @JvmStatic
    fun log(vararg values: Any?) {
        // Only a Throwable in last place gets a stack trace; it also stays in the text.
        val error = values.lastOrNull() as? Throwable
        Log.d(TAG, values.joinToString(" "), error)
    }
}
